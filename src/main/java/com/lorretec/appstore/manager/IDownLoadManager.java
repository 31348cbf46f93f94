package com.lorretec.appstore.manager;

import java.util.List;

/**
 * A download in rounds: prepare starts it, performRequest sends one round of items (RequestHelper
 * sends the failed ones again), feedback reports the end.
 */
public interface IDownLoadManager {
	void prepare();

	void performRequest(List<DownloadInfo> infos);

	void feedback();
}
