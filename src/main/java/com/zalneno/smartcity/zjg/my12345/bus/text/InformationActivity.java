package com.zalneno.smartcity.zjg.my12345.bus.text;

import com.zalneno.smartcity.zjg.my12345.newbus.text.NewInformationActivity;

/**
 * 购票须知（旧版购票流程），同新版
 */
public class InformationActivity extends NewInformationActivity {
}
