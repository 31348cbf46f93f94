/*
 * Maps each data error case to its string resource ID.
 */
package com.lorretec.appstore.localinstall.constant;

import com.lorretec.appstore.R;

public interface DataErrInfoIDConst {

    int DATA_ERR_INFO_ID_SRCFILE_NOEXIST = R.string.err_src_file_noexist;
    int DATA_ERR_INFO_ID_DESCFILE_EXIST = R.string.err_dest_file_exist;
    int DATA_ERR_INFO_ID_SERVICE_NORUN = R.string.err_service_no_run;
    int DATA_ERR_INFO_ID_UNKOWN = R.string.err_unkown;

    /**
     * Lookup by position relies on this order: unknown, destination exists, source missing,
     * service not running.
     */
    int[] ERR_ARRAY = new int[] {
            DATA_ERR_INFO_ID_UNKOWN,
            DATA_ERR_INFO_ID_DESCFILE_EXIST,
            DATA_ERR_INFO_ID_SRCFILE_NOEXIST, DATA_ERR_INFO_ID_SERVICE_NORUN
    };
}
