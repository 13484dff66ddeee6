/*
 * Holds the codes the async tasks use as Handler message "what" values, plus the "0" string CISapi
 * returns when no network or GCM id is available.
 */
package school.cis.api;

/**
 * 仅用做CIS api实现的工具使用，标识异步任务的不同请求反馈，以及连接与注册异常
 * 
 */
public class apiCONST
{
    public final static class asynctaskMark
    {
        public static final int    ConnectionErr = 0;

        /**
         * A String so it can be compared with a response body; a server reply of exactly "0" is
         * treated the same as no connection.
         */
        public static final String noConnection  = "0";

        public static final int    register          = 1;
        public static final int    getStatus         = 2;
        public static final int    getContacts       = 3;
        public static final int    getMessage        = 4;
        public static final int    sendMessage       = 5;
        public static final int    setMessageRead    = 6;
        public static final int    deleteMessage     = 7;

    }
}
