/*
 * Activity base class holding public title and subtitle strings, both initially empty.
 */
package com.torlarex.Man.Hair.Mustache.Style.activityes;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public String title     = "";
    public String subtitle  = "";
}
