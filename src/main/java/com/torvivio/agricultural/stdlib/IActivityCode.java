/*
 * Distinct request codes, 101 through 110, passed to startActivityForResult so that each returned
 * result can be matched to the screen that was launched.
 */
package com.torvivio.agricultural.stdlib;

/**
 * startActivityForResult 使用的请求码
 */
public interface IActivityCode {
    int START_ACTIVITY_ADVERTISING = 101;
    int START_ACTIVITY_HOMEPAGER = 102;
    int START_ACTIVITY_ARTICLEVIEW = 103;
    int START_ACTIVITY_SERACH = 104;
    int START_ACTIVITY_LOGIN = 105;
    int START_ACTIVITY_CHANNEL = 106;
    int START_ACTIVITY_REGISTER = 107;
    int START_ACTIVITY_AUDIT = 108;
    int START_ACTIVITY_ADVERTISACTIVITY = 109;
    int START_ACTIVITY_QRCODE = 110;
}
