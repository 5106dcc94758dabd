/*
 * Stand-in answers for the shared web screen: the cloud's agreement and help pages (/page/protocol.html?id=N)
 * are served from the seeded "pages" table (rows {"id", "html"}); an unknown id is a 404-style text page.
 */
package com.sellavia.hoopeu.standin;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ViewsArea implements StandIn.Area {

    @Override
    public void install(final StandIn s) {
        s.http("/page/protocol.html", req -> {
            List<JSONObject> pages = s.where("pages", "id", req.param("id"));
            return pages.isEmpty() ? "<html><body>页面不存在</body></html>" : pages.get(0).getString("html");
        });
    }
}
