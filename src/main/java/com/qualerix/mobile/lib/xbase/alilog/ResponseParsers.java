/*
 * Two parsers that read nothing from the HTTP response and return the target unchanged, so each
 * result keeps only the state the caller put into it before parsing.
 */
package com.qualerix.mobile.lib.xbase.alilog;

import com.qualerix.mobile.lib.xbase.alilog.model.ParsedResultA;
import com.qualerix.mobile.lib.xbase.alilog.model.ParsedResultB;
import com.qualerix.mobile.lib.xbase.alilog.core.parser.ResponseParser;

import okhttp3.Response;

public final class ResponseParsers {
    public static class IdentityParserB extends ResponseParser<ParsedResultB> {
        @Override
        public ParsedResultB parse(Response response, ParsedResultB target) throws Exception{
            // no parse now.
            return target;
        }
    }

    public static class IdentityParserA extends ResponseParser<ParsedResultA>{

        @Override
        public ParsedResultA parse(Response response, ParsedResultA target) throws Exception{
            return target;
        }
    }
}
