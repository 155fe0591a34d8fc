/*
 * Central table of the server endpoint addresses and one paging default. Every endpoint in URL is
 * a relative path appended to ROOT. ROOT, QINIU and UPLOAD all switch to the server named by the
 * linquan.server system property when that property is set. Because SERVER comes from a system
 * property, none of these URL strings are compile-time constants. They are computed once, when URL
 * is first initialised, rather than copied into callers.
 */
package com.brivivel.linquan.app;

public final class Constants {

    /**
     * The linquan.server property must be set before anything first touches URL; setting it later
     * leaves the already built values unchanged.
     */
    public static final class URL{

        /** 服务器地址，可用系统属性 linquan.server 指向另一台服务器（如本机的替代服务器） */
        private static final String SERVER = System.getProperty("linquan.server");

        /**
         * The property value is used verbatim as a prefix, so it needs a trailing slash: for a
         * value S ending in a slash, LOGIN is S followed by cmsLogin/login.do, while without the
         * slash the host part and the path run together.
         */
        public static final String ROOT = SERVER != null ? SERVER : "https://m.community.example/";

        public static final String LOGIN = ROOT + "cmsLogin/login.do";

        public static final String SESSION_LOGIN = ROOT + "cmsLogin/sessionLogin.do";

        public static final String MEMBER_REGIST = ROOT + "register/memberRegister.do";

        public static final String GET_CITY = ROOT + "cityRegion/getCity.do";

        public static final String GET_REGION = ROOT + "cityRegion/getRegion.do";

        public static final String GET_SITE = ROOT + "cityRegion/getSite.do";

        public static final String GET_BUILDING = ROOT + "siteHouseInfo/getBuilding.do";

        public static final String GET_HOUSE = ROOT + "siteHouseInfo/getHouse.do";

        public static final String REGIST_VERIFY = ROOT + "siteHouseInfo/getRegisterVerification.do";

        public static final String REGIST_VERIFY_CHECK = ROOT + "siteHouseInfo/RegisterVerificationCheck.do";

        /**
         * GET_ACTIVE_CODE and GET_RESET_ACTIVE_CODE both end in getActiveCode.do but sit under
         * different prefixes (register and userCenter), so they are separate endpoints and not
         * interchangeable.
         */
        public static final String GET_ACTIVE_CODE = ROOT + "register/getActiveCode.do";

        public static final String HOUSE_BIND = ROOT + "memberHouse/memberHouseBind.do";

        public static final String QUERY_SERVICE_INFO = ROOT + "propertyService/queryServiceInfo.do";

        public static final String QUERY_TOPIC_LIST = ROOT + "content/queryTopicList.do";

        public static final String TOPIC_CONTENT_UP = ROOT + "content/topicContentUps.do";

        public static final String TOPIC_CONTENT_DOWN = ROOT + "content/topicContentDowns.do";

        public static final String TOPIC_CONTENT_ADD = ROOT + "content/topicContentAdd.do";

        public static final String TOPIC_CONTENT_DELETE = ROOT + "content/topicContentDelete.do";

        public static final String COMMENT_UP = ROOT + "topicComment/commentUps.do";

        public static final String COMMENT_DOWN = ROOT + "topicComment/commentDowns.do";

        public static final String COMMENT_ADD = ROOT + "topicComment/commentAdd.do";

        public static final String COMMENT_DELETE = ROOT + "topicComment/commentDelete.do";

        public static final String GET_COMMENT = ROOT + "topicComment/getComments.do";

        public static final String QUERY_TOPIC_CONTENT = ROOT + "content/queryTopicContent.do";

        public static final String VISITOR_RECORD = ROOT + "propertyService/visitorMng.do";

        public static final String PRAISE_RECORD = ROOT + "propertyService/praise.do";

        public static final String REPAIR_RECORD = ROOT + "propertyService/repairMng.do";

        public static final String COMPLAINT_RECORD = ROOT + "propertyService/complaintProposal.do";

        public static final String QUERY_USER_INFO = ROOT + "userCenter/queryUserInfo.do";

        public static final String MODIFY_USERNAME = ROOT + "userCenter/modifyUserName.do";

        public static final String MODIFY_PASSWORD = ROOT + "userCenter/modifyPassword.do";

        public static final String GET_RESET_ACTIVE_CODE = ROOT + "userCenter/getActiveCode.do";

        public static final String RESET_PASSWORD = ROOT + "userCenter/userForgetPwd.do";

        public static final String QUERY_SPLASH_ADV = ROOT + "newsAd/queryTopicOpenList.do";

        public static final String QUERY_HEAD_ADV = ROOT + "newsAd/queryTopicHeadList.do";

        public static final String QUERY_NEWS_LIST = ROOT + "newsAd/queryTopicList.do";

        public static final String CHARGE_LIST = ROOT + "charge/queryChargeList.do";

        public static final String CHARGE_DETAIL = ROOT + "charge/queryChargeDetail.do";

        public static final String QUERY_USER_CONTENT = ROOT + "userCenter/queryUserContent.do";

        public static final String GET_UPLOAD_TOKEN = ROOT + "qiniu/upTokenGet.do";

        /**
         * QINIU and UPLOAD are built from SERVER, not ROOT. Without the property they point at
         * their own fixed hosts, apart from ROOT. With it they become the property value plus
         * files/ and upload, so all traffic goes to that one server.
         */
        public static final String QINIU = SERVER != null ? SERVER + "files/" : "http://files.cdn.example/";

        /** 七牛上传地址 */
        public static final String UPLOAD = SERVER != null ? SERVER + "upload" : "http://up.qiniu.com";

        /**
         * MODIFY_USERIMG and the carpool entries below are again ROOT-relative, so they follow the
         * property like the entries above QINIU.
         */
        public static final String MODIFY_USERIMG = ROOT + "userCenter/modifyUserImg.do";

        public static final String CARPOOL_LIST = ROOT + "carpooling/queryList.do";

        public static final String CARPOOL_DETAIL = ROOT + "carpooling/queryDetail.do";

        public static final String CARPOOL_ADD = ROOT + "carpooling/carpoolingAdd.do";

        public static final String CARPOOL_UP = ROOT + "carpooling/carpoolingUps.do";

        public static final String CARPOOL_DOWN = ROOT + "carpooling/carpoolingDowns.do";

        public static final String CARPOOL_DELETE = ROOT + "carpooling/carpoolingDelete.do";

        /**
         * Unlike the other carpool comment endpoints under carpoolingComment, the comment list is
         * fetched from the carpooling prefix.
         */
        public static final String CARPOOL_COMMENT_LIST = ROOT + "carpooling/getComments.do";

        public static final String CARPOOL_COMMENT_UP = ROOT + "carpoolingComment/commentUps.do";

        public static final String CARPOOL_COMMENT_DOWN = ROOT + "carpoolingComment/commentDowns.do";

        public static final String CARPOOL_COMMENT_ADD = ROOT + "carpoolingComment/commentAdd.do";

        public static final String CARPOOL_COMMENT_DELETE = ROOT + "carpoolingComment/commentDelete.do";

        /**
         * Shares the topicComment prefix with GET_COMMENT but is a separate endpoint.
         */
        public static final String GET_HOT_COMMENT = ROOT + "topicComment/getHotComments.do";

    }

    public static final class CONFIG{
        /**
         * Unlike the URLs this is a true compile-time constant, so its value is copied into
         * calling classes when they compile and a change takes effect only after they are
         * recompiled.
         */
        public static final int DEFAULT_PAGE_SIZE = 10;
    }
}
