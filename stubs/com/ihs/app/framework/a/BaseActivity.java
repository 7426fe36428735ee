package com.ihs.app.framework.a;

import android.support.v7.app.AppCompatActivity;

/** Stand-in for the SDK's activity base class: a plain AppCompatActivity. */
public class BaseActivity extends AppCompatActivity {
}
