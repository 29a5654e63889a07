/*
 * Nine integer constants, three RESULT_ codes and six REQUEST_ codes, all with distinct values.
 */
package com.yn.oblerex.activity.base.inter;

public interface IRequest {

    int RESULT_LOGIN = 2;
    int RESULT_LOGOUT = 4;
    int RESULT_CHANGED = 6;//资料被修改

    int REQUEST_LOGIN_TO_MINE = 11;
    int REQUEST_SETTING = 13;
    int REQUEST_COMPLETE_INFO = 17;
    int REQUEST_LOGIN_TO_RECOM = 15;
    int REQUEST_DETAILS = 19;
    int REQUEST_STYLIST = 21;

}
