/*
 * Pairs a permission name with a description and a refusal type. A static helper turns a list of
 * these into a plain permission array, and another maps a permission name to a localized group
 * label from string resources.
 */
package com.dw.babytime.permission;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;

import com.dw.babytime.R;

import java.util.List;

public class PermissionObj {

    /**
     * Refusal types are bit flags: BOTH is 1 | 2 = 3, so a type can be tested with a mask, and
     * DEFAULT (0) has no bits set.
     */
    public static int REFUSE_TYPE_NEW_PERMISSION = 1;
    public static int REFUSE_TYPE_APPOPS = 2;
    public static int REFUSE_TYPE_BOTH = REFUSE_TYPE_NEW_PERMISSION | REFUSE_TYPE_APPOPS;
    public static int REFUSE_DEFAULT = 0;

    /**
     * Starts at REFUSE_DEFAULT; the setter accepts any int without checking it against the flags.
     */
    private int refuseType = REFUSE_DEFAULT;
    private String permission;
    /**
     * Free text joined after the labels in the rationale dialog's message.
     */
    private String permissionDescription;

    public PermissionObj() {
    }

    public PermissionObj(String permission, String permissionDescription) {
        this.permission = permission;
        this.permissionDescription = permissionDescription;
    }

    public int getRefuseType() {
        return refuseType;
    }

    public void setRefuseType(int refuseType) {
        this.refuseType = refuseType;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getPermissionDescription() {
        return permissionDescription;
    }

    public void setPermissionDescription(String permissionDescription) {
        this.permissionDescription = permissionDescription;
    }

    /**
     * Returns null, not an empty array, for a null or empty list. Otherwise it returns names in
     * list order, with a null entry for any object whose permission is unset.
     */
    public static String[] getPermissions(List<PermissionObj> permissionObjList) {
        if (permissionObjList == null || permissionObjList.isEmpty()) {
            return null;
        }

        String[] permissions = new String[permissionObjList.size()];
        for (int i = 0; i < permissionObjList.size(); i++) {
            permissions[i] = permissionObjList.get(i).getPermission();
        }
        return permissions;
    }

    /**
     * Related permissions share one label: READ_CONTACTS, WRITE_CONTACTS and GET_ACCOUNTS all give
     * permission_contact. A name outside the cases returns null, and a null name throws
     * NullPointerException because a switch on a String dereferences it.
     */
    public static String getPermissionStr(@NonNull Context context, String permission) {
        switch (permission) {
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return context.getResources().getString(R.string.permission_calendar);
            case Manifest.permission.CAMERA:
                return context.getResources().getString(R.string.permission_camera);
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return context.getResources().getString(R.string.permission_contact);
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return context.getResources().getString(R.string.permission_location_network);
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return context.getResources().getString(R.string.permission_location_gps);
            case Manifest.permission.RECORD_AUDIO:
                return context.getResources().getString(R.string.permission_audio_record);
            case Manifest.permission.READ_PHONE_STATE:
                return context.getResources().getString(R.string.permission_phone_info);
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
                return context.getResources().getString(R.string.permission_phone);
            case Manifest.permission.BODY_SENSORS:
                return context.getResources().getString(R.string.permission_body_sensors);
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                return context.getResources().getString(R.string.permission_sms);
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return context.getResources().getString(R.string.permission_external_storage);
        }
        return null;
    }
}
