/*
 * URL and storage constants for the app's HTTP back end and on-device files. Every API URL except
 * SERVER_NAME and FILE_SERVER is built by appending a path to BASE_URL, so changing BASE_URL moves
 * all of them together. SERVER_NAME repeats the same host literally and does not follow BASE_URL.
 */
package com.dalnotix.miaoyi.utils;

public class Config {
    /**
     * Written as a separate literal rather than from BASE_URL, so it has to be edited on its own
     * if the host or port changes.
     */
    public static final String SERVER_NAME = "http://api.example:9966/platformenter/";
	/**
	 * Ends in a slash because every derived constant appends a path that starts without one.
	 */
	public static final String BASE_URL = "http://api.example:9966/";
	public static final String ADD_MEMBER_URL = BASE_URL + "organization/organization/kamgroup/addgroupmembers";
    /**
     * REGISTER_URL and LOGIN_URL are the same string. Constants ending in a slash are joined by
     * plain concatenation, so anything a caller appends becomes a further path segment.
     */
    public static final String REGISTER_URL = BASE_URL + "platformenter/platformenter/registered/";
	public static final String GET_VERIFYCODE_URL = BASE_URL + "platformenter/platformenter/messageauth/";
	public static final String LOGIN_URL = BASE_URL + "platformenter/platformenter/registered/";
	public static final String GET_TOKEN_URL = BASE_URL + "opera/opera/uploadtoken";
	public static final String GROUP_LIST_URL = BASE_URL + "organization/organization/kamgroup/getkamgrouplist/";
	public static final String GROUP_MEMBERS_URL = BASE_URL + "organization/organization/kamgroup/getgroupmembers/";
	/**
	 * Same path as REGISTER_URL but without the trailing slash. Appending to it directly would
	 * join the text onto the last segment.
	 */
	public static final String CHANGE_PASSWORD_URL = BASE_URL + "platformenter/platformenter/registered";
	public static final String CHANGE_MEMO_URL = BASE_URL + "organization/organization/relationship/memo";
	public static final String CREATE_GROUP_URL = BASE_URL + "organization/organization/kamgroup/creategroup";
	public static final String RELATIONSHIP_URL = BASE_URL + "organization/organization/relationship/";
	public static final String AVATAR_URL = BASE_URL + "organization/organization/headPortait/app";

	/**
	 * Despite its prefix, this is built from BASE_URL like the constants above.
	 */
	public static final String JY_MESSAGE_URL = BASE_URL + "organization/organization/relationship/getfriendallowinfo/";
	public static final String REMOVE_MEMBER_URL = BASE_URL + "organization/organization/kamgroup/deletegroupmembers/";
	public static final String DELETE_GROUP_URL = BASE_URL + "organization/organization/kamgroup/deletegroup/";
	public static final String USER_INFO_URL = BASE_URL + "organization/organization/people/";
	public static final String TEST_USER_URL = BASE_URL + "organization/organization/people/contant";
	/**
	 * A separate host for files, independent of BASE_URL.
	 */
	public static final String FILE_SERVER ="http://files.example/";

    /**
     * 数据库名
     */
    public static final String DATABASE_NAME = "youjia.db";

    /**
     * 歌词文件夹
     */
    public static final String LYRIC_PATH = "/com.xiaojianya.youjia/lyric/";

    /**
     * 图片缓存文件夹
     */
    public static final String IMAGE_CACHE_PATH = "/com.xiaojianya.youjia/cache/images/";

    /**
     * 视频缓存文件夹
     */
    public static final String VIDEO_CACHE_PATH = "/com.xiaojianya.youjia/cache/video/";

    /**
     * 下载文件保存的路径
     */
    public static final String DATA_PATH = "/data/";

    /**
     * 下载更新文件名
     */
    public static final String UPDATE_NAME = "update.apk";

}
