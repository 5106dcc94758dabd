// Stand-in for OkGo 2.x (com.lzy.okgo), not served by any registry: a POST whose body is the JSON given to
// upJson, or a multipart form when files are added, or else the form of its parameters.
package com.lzy.okgo.request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private String json;
    private final List<String> fileKeys = new ArrayList<>();
    private final List<File> files = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest addFileParams(String key, List<File> files) {
        for (File f : files) {
            fileKeys.add(key);
            this.files.add(f);
        }
        return this;
    }

    @Override
    protected Request generateRequest() {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        } else if (!files.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) {
                b.addFormDataPart(p.getKey(), p.getValue());
            }
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                // Every file part is sent as application/octet-stream in this stub, whereas OkGo
                // 2.x guesses each file's content type from its name and falls back to
                // octet-stream only when the name gives none.
                b.addFormDataPart(fileKeys.get(i), f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                b.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
            }
            body = b.build();
        }
        return new Request.Builder().url(url).headers(headers.build()).tag(tag).post(body).build();
    }
}
