/*
 * Adds nothing; all behaviour comes from AbsWXPayCallbackActivity.
 */
package com.tormevio.lark.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
