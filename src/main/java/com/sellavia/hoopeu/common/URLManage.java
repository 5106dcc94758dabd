/*
 * Holds the app's server endpoints and a few numeric codes as compile-time constants; there is no
 * code here beyond these constants. Most endpoint strings are BASEURL followed by a path that
 * begins with "/", so changing BASEURL moves all of them together. The voice upload and download
 * addresses, the MQTT broker address and the KUGOULOGIN page are written out in full and do not
 * follow BASEURL. A few values end in "/" or "?id=" so that a caller appends an id. Some pairs
 * hold the same text, such as MAINDEVICEROOMLIST and DEVICEROOMLIST, and HANDLEJINGBAO and
 * HANDLEALARM.
 */
package com.sellavia.hoopeu.common;

/**
 * 接口管理
 *
 */
public class URLManage {
    /**
     * Codes 0 to 4 are distinct from each other, but CODE_TEST below is also 0. Java rejects
     * duplicate constant case labels, so a switch cannot give CODE_MAIN and CODE_TEST separate
     * branches, and any test for 0 matches both.
     */
    public static final int CODE_MAIN = 0;
    public static final int CODE_CART = 1;
    public static final int CODE_FIRST = 2;
    public static final int CODE_FIRSTMSG = 3;
    public static final int CODE_SHOP = 4;
    /**
     * Refers to CODE_MAIN instead of holding its own number, so it keeps the same value if
     * CODE_MAIN is renumbered.
     */
    public static final int CODE_TEST = CODE_MAIN;

    /**
     * Has no trailing slash, which is why every path appended to it starts with "/". Every String
     * field built from it is a compile-time constant, so Java folds the concatenation and copies
     * the finished text into each class that reads it. After BASEURL changes, those classes must
     * be recompiled, or they keep the old address.
     */
    public static final String BASEURL = "http://www.api-host.example";


    /**
     * Built like the other endpoints: the base text followed directly by the path, with no
     * separator added, giving BASEURL + "/app/user/updatePassword".
     */
    public static final String CHANGEPWD = BASEURL + "/app/user/updatePassword";


    //登录接口
    public static final String LOGIN = BASEURL + "/app/login/login";

    /**
     *  app版本
     */
    public static final String APPVERSION = BASEURL + "/app/appVersion";
    /**
     *获取主界面房间列表
     */
    public static final String DRLIST = BASEURL + "/app/room/drList";

    /**
     *获取主界面机器人列表
     */
    public static final String MAIN = BASEURL+ "/app/room/home";
    /**
     * Holds the same text as DEVICEROOMLIST further down. As equal constants, the two are interned
     * to one String, so equals and even == treat them as the same. Editing one still leaves the
     * other unchanged.
     */
    public static final String MAINDEVICEROOMLIST = BASEURL+"/app/room/deviceRoomList";

    //仓库接口
    public static final String ROOMLIST = BASEURL + "/app/room/list";

    //主界面:绑定设备成功接口
    public static final String ADDLIVE = BASEURL + "/app/device/plus";

    /**
     * 我的设备:获取绑定设备列表
     */
    public static final String MYDEVICES = BASEURL + "/app/device/userlist";
    /**
     * 我的设备:获取设备信息
     */
    public static final String MYDEVICESINFO = BASEURL + "/app/device/deviceInfo";
    /**
     * 我的设备:删除设备
     */
    public static final String REDUCE = BASEURL + "/app/device/reduce";
    /**
     * 我的设备:解绑设备
     */
    public static final String REMOVE = BASEURL + "/app/device/remove";
    /**
     * 我的设备:同步设备名字
     */
    public static final String RENAME = BASEURL + "/app/device/rename";

    /**
     * 我的设备:获取设备场景列表
     */
    public static final String SCENELIST = BASEURL + "/app/scene/list";
    /**
     * 我的设备:设备场景更新
     */
    public static final String SCENEVOICE = BASEURL + "/app/scene/default/voice";
    /**
     * 我的设备:设备场景获取，添加 详情
     */
    public static final String SCENEVOICEINFO = BASEURL + "/app/scene/voice";

    /**
     * 我的设备:从相册删除
     */
    public static final String DELVIDEOPHOTO = BASEURL + "/app/gallery/del";
    /**
     * 我的设备:添加到相册
     */
    public static final String ADDVIDEOPHOTO = BASEURL + "/app/gallery";
    /**
     * 我的设备:拍照&定时
     */
    public static final String TIMERINFO = BASEURL + "/app/scene/timer";

    //我的:自动登录接口
    public static final String ISLOGIN = BASEURL + "/app/login/exist";

    //获取用户设备
    public static final String USERDEVICE= BASEURL+"/app/userDevice";
    /**
     * Joined to BASEURL the same way as the device and room paths above, unlike the three MQTT
     * values that follow.
     */
    public static final String USERSEN= BASEURL+"/app/sayLog";
    /**
     * MQTTSUB1 and MQTTSUB2 are bare strings with no scheme or host, so they are not prefixed with
     * BASEURL and do not change when it does.
     */
    public static final String MQTTSUB1= "api_receive";
    public static final String MQTTSUB2= "hoopeu_app";
    /**
     * Uses a tcp scheme, a fixed host and an explicit port instead of BASEURL, so moving the HTTP
     * server leaves this address as it is. The voice upload and download addresses below are fixed
     * in the same way.
     */
    public static final String MATTURL= "tcp://203.0.113.10:61613";

    //     执行设备录制语音中的指令
    public static final String ORDERKEY = BASEURL+ "/app/appSendSay";


    //     注销
    public static final String LOGOUT = BASEURL+ "/app/user/logout";


    //            注册
    public static final String REGISTER = BASEURL+"/app/login/register";
    //            获取验证码
    public static final String SMSSEND= BASEURL+"/app/sms/send";
    //          校验验证码是否正确
    public static final String VALIDATESMS= BASEURL+"/app/sms/validate";
    //              重置密码
    public static final String RESETPWD = BASEURL+"/app/login/resetPassword";
    ///获取每个房间的设备控制信息列表
    public static final String  DEVICEROOMLIST= BASEURL+"/app/room/deviceRoomList";
    //查询设备条件
    public static final String CONDITIONLIST = BASEURL+"/app/scene/default/condition";
    //查询机器人&&设备&&影音 所有条件接口
    public static final String SCENECONDITIONINFO = BASEURL+"/app/scene/condition";
    //        插入设备至仓库
    public static final String INSERTDEVICEROOM = BASEURL+"/app/room/insertDeviceRoom";
    //            warranty
    public static final String WARRANTY = BASEURL+"/app/user/isPerfect";
    /**
     * Shares the "/app/user/" prefix with WARRANTY above; the warranty paths differ only in their
     * last segment.
     */
    public static final String WARRANTYCOMMIT = BASEURL+"/app/user/perfect";
    /**
     * Ends in "ageList", the same List-suffixed form as the industry and area lookups that follow
     * it.
     */
    public static final String WARRANTYAGE = BASEURL+"/app/user/ageList";
    //查询行业列表
    public static final String WARRANTYINDUSTRY = BASEURL+"/app/user/industryList";
    //查询区域列表
    public static final String WARRANTYAREA = BASEURL+"/app/user/areaList";


    //上传语音文件
    public static final String UPVOICE = "http://203.0.113.10:8080/robot_filter-web/voiceMessage/upload.html";
    //下载语音文件
    public static final String DOWNLOADVOICE = "http://203.0.113.10:8080/robot_filter-web/voiceMessage/download.html";


    //七牛上传
    public static final String QINIUUPLOAD = BASEURL+"/qiniu/upload";
    /**
     *获取当前的用户状态
     */
    public static final String GETCURRENT = BASEURL+"/app/user/current";
    /**
     *更新首页背景
     */
    public static final String UPDATEMAINIMG = BASEURL+"/app/user/updateIndexImage";
    //密码验证，并获取当前登录用户信息
    public static final String VERIFYPSD = BASEURL+"/app/user/verifyPassword";

    //获取防区家庭列表
    public static final String GETHOMECTRL = BASEURL+"/app/homeCtrl";

    //获取红外遥控设备列表
    public static final String HOMECTRLIR = BASEURL+"/app/homeCtrl/ir";
    //获取插座、窗帘列表
    public static final String HOMECTRLOTHER = BASEURL+"/app/homeCtrl/other";

    //获取防区灯具列表
    public static final String GETLIGHTS = BASEURL+"/app/homeCtrl/lightType";

    //添加遥控设备列表
    public static final String ADDCUSTOM = BASEURL+"/app/homeCtrl/ir/addCustom";

    //报警消息列表
    public static final String ALARMLOG = BASEURL+"/app/homeCtrl/alarmLog";

    //获取最近个报警图片
    public static final String ALARMLOGINFO = BASEURL+"/app/homeCtrl/alarm";

    //删除报警记录
    public static final String DELBAOJING = BASEURL+"/app/homeCtrl/alarmLog/del/log/";
    //删除报警图片
    public static final String DELBAOJINGINFO = BASEURL+"/app/homeCtrl/alarmLog/del/img";
    //获取WiFi信息
    public static final String GETWIFI = BASEURL+"/app/appWifi";

    //获取常用联系人列表
    public static final String GETCONTACTLIST = BASEURL+"/app/appContact";
    //删除常用联系人
    public static final String DELCONTACT = BASEURL+"/app/appContact/del";
    //添加常用联系人
    public static final String ADDCONTACT = BASEURL+"/app/appContact/add";

    //获取未处理过的警报记录
    public static final String GETUNHANDLE = BASEURL+"/app/alert/unhandle";

    //报警处理（通知记录）
    public static final String HANDLEJINGBAO = BASEURL+"/app/alert/handle";
    //报警处理
    public static final String HANDLEALARM = BASEURL+"/app/alert/handle";
    //主界面报警
    public static final String MAINALERT = BASEURL+"/app/alert";

    //帮助


    //最新版本更新
    public static final String UPDATE= BASEURL+"/app/appVersion/app/android";
    //问题反馈(取得)
    public static final String GETLIUYANID= BASEURL+"/app/leavemsg/getLeavemsgId";
    //问题反馈（提交问题）
    public static final String LIUYANSIGN= BASEURL+"/app/leavemsg/sign";
    //问题反馈（查看留言信息）
    public static final String LIUYANINFO= BASEURL+"/app/leavemsg/listInfo";
    //问题反馈（跟踪，关注）
    public static final String LISTON= BASEURL+"/app/leavemsg/liston";
    //问题反馈（停止跟踪，关注）
    public static final String LISTOFF= BASEURL+"/app/leavemsg/listoff";
    //问题反馈（删除接收消息）
    public static final String DELRECEIVEMSG= BASEURL+"/app/leavemsg/delLeavemsgReceiveId";

    //产品说明 產品使用技巧
    public static final String PROINSTRUCTIONS = BASEURL+"/app/help/product/instructions";
    //产品说明 產品常見問題
    public static final String PROQUESTION = BASEURL+"/app/help/product/question";
    //EU说明 Eu使用教程
    public static final String EUINSTRUCTIONS = BASEURL+"/app/help/hoopeu/instructions";
    //EU說明 Eu常見問題
    public static final String EUQUESTION = BASEURL+"/app/help/hoopeu/question";
    //关于我们
    public static final String ABOUTUS= BASEURL+"/app/file/aboutWe";
    //技能详情
    public static final String SKILLDETAIL = BASEURL+"/skill_details/index.html";
    //版权使用许可协议
    public static final String PROTOCOLPAGE = BASEURL+"/page/protocol.html?id=";

    //酷狗
    public static final String KUGOULOGIN = "https://s.rokidcdn.com/mobile-app/h5/media/index.html#/kugou/userInfo";
}
