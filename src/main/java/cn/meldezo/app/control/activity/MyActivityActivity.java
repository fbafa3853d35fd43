package cn.meldezo.app.control.activity;

/**
 * 我的活动. No request of its own exists, so it lists the activities, paged and tapped, as
 * ActivityActivity does.
 */
public class MyActivityActivity extends ActivityActivity {
}
