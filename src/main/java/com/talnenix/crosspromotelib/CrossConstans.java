/*
 * Holds shared constants for the cross-promotion code: a preferences file name and offset key, the
 * default stored offset, and a file-provider name.
 */
package com.talnenix.crosspromotelib;

public class CrossConstans {

    public static String SP_FILE_NAME = "sp_cross";
    public static String SP_KEY_CROSS_PRE_OFFSET = "cross_pre_offset";

    //initCrossView中，mCurrentOffset=spOffset+1;需要先设置此变量为0
    public static int CROSS_OFFSET_DEF_VALUE = 0;

    public static final String FILE_PROVIDER_NAME = "fileprovider";


}
