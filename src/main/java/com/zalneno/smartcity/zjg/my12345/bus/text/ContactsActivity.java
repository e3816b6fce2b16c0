package com.zalneno.smartcity.zjg.my12345.bus.text;

import com.zalneno.smartcity.zjg.my12345.newbus.text.NewContactsActivity;

/**
 * 联系我们（旧版购票流程），同新版
 */
public class ContactsActivity extends NewContactsActivity {
}
