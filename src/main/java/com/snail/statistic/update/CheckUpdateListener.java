package com.snail.statistic.update;

import com.gardatra.mobilewoniu.utils.update.UpdateUtil;

/**
 * 版本检查完成的回调；与 UpdateUtil.UpdateListening 是同一个接口。
 */
public interface CheckUpdateListener extends UpdateUtil.UpdateListening {
}
