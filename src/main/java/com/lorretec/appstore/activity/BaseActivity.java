package com.lorretec.appstore.activity;

/**
 * Base of the native screens that run no tasks: the agent heartbeat, analytics and A/B key
 * remapping of BaseTaskActivity, whose task listener they simply leave unused.
 */
public class BaseActivity extends BaseTaskActivity {
}
