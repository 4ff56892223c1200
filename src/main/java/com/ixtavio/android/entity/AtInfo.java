/*
 * Holds one @-mention target, either a group or a user, by id and name, and defaults to user.
 */
package com.ixtavio.android.entity;

import java.io.Serializable;

/**
 * 群组@数据实体
 */
public class AtInfo implements Serializable {

    public static final int STYLE_GROUP = 1;
    public static final int STYLE_USER = 2;

    public int style = STYLE_USER;
    public String id;
    public String name;

}
