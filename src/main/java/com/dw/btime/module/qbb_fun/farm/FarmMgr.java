package com.dw.btime.module.qbb_fun.farm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileConfigRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileType;
import com.dw.btime.dto.file.enums.FileTypeEnum;
import com.dw.btime.engine.BaseMgr;
import com.dw.btime.module.qbb_fun.QbbFunModule;
import com.dw.cloudcommand.CloudCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the file config: the farms (the hosts that serve stored files, with their cached sizes)
 * and the file types. Both come from the server's file config; the farms are also kept in
 * FarmV2Dao so that image urls can be built before the first config arrives. Until the server
 * sends its types, the built-in FileTypeEnum table is used.
 */
public class FarmMgr extends BaseMgr {
    public static final String APIPATH_FILE_CONFIG_GET = "/file/config/get";

    private static FarmMgr instance;

    private volatile ArrayList<FarmData> farmDataList;
    private volatile ArrayList<FileType> fileTypeList;

    public static synchronized FarmMgr getInstance() {
        if (instance == null) {
            instance = new FarmMgr();
            Context context = QbbFunModule.getContext();
            if (context != null) {
                instance.init(context);
            }
            instance.farmDataList = FarmV2Dao.Instance().queryList();
        }
        return instance;
    }

    private FarmMgr() {
        super("RPC-FarmMgr");
    }

    /**
     * Asks the server for the file config; on success the farms replace the stored ones and the
     * server's file types replace the built-in table.
     */
    public void updateFileConfig() {
        if (mRPCClient == null) {
            return;
        }
        mRPCClient.runGetHttps(APIPATH_FILE_CONFIG_GET, null, FileConfigRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int result, Object response) {
                if (result != 0 || !(response instanceof FileConfigRes)) {
                    return;
                }
                FileConfigRes res = (FileConfigRes) response;
                if (res.getFileTypeList() != null && !res.getFileTypeList().isEmpty()) {
                    fileTypeList = res.getFileTypeList();
                }
                ArrayList<FarmData> farms = res.getFarmDataList();
                if (farms != null && !farms.isEmpty()) {
                    setFarmDataList(farms);
                    FarmV2Dao.Instance().deleteAll();
                    FarmV2Dao.Instance().insertList(farms);
                }
            }

            @Override
            public void afterResponse(int requestId, int result, Object response, Bundle data) {
            }
        }, null);
    }

    public void setFarmDataList(ArrayList<FarmData> list) {
        farmDataList = list;
    }

    public void clearFarmDb() {
        FarmV2Dao.Instance().deleteAll();
    }

    /**
     * The farm that serves the file: the one of the default scope (no fileScope, or 0), else the
     * first; null when no farm is known.
     */
    public FarmData getFarm(FileData file) {
        List<FarmData> farms = farmDataList;
        if (file == null || farms == null || farms.isEmpty()) {
            return null;
        }
        for (FarmData farm : farms) {
            if (farm != null && (farm.getFileScope() == null || farm.getFileScope() == 0)) {
                return farm;
            }
        }
        return farms.get(0);
    }

    /**
     * The type with this code; null when it is unknown.
     */
    public FileType getFileType(int fileType) {
        List<FileType> types = fileTypeList;
        if (types != null) {
            for (FileType type : types) {
                if (type != null && type.getFileType() != null && type.getFileType() == fileType) {
                    return type;
                }
            }
            return null;
        }
        for (FileTypeEnum fte : FileTypeEnum.values()) {
            if (fte.getFileType() == fileType) {
                FileType type = new FileType();
                type.setFileType(fte.getFileType());
                type.setExt(fte.getExt());
                type.setThumbExt(fte.getThumbExt());
                type.setFileContentType(fte.getFileContentType());
                type.setThumbContentType(fte.getThumbContentType());
                return type;
            }
        }
        return null;
    }

    /**
     * The code of the first type with this extension (".jpg" or "jpg", any case); 0 when none
     * has it.
     */
    public int getFileTypeByExt(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return 0;
        }
        String dotted = ext.startsWith(".") ? ext : "." + ext;
        List<FileType> types = fileTypeList;
        if (types != null) {
            for (FileType type : types) {
                if (type != null && type.getFileType() != null && dotted.equalsIgnoreCase(type.getExt())) {
                    return type.getFileType();
                }
            }
            return 0;
        }
        for (FileTypeEnum fte : FileTypeEnum.values()) {
            if (dotted.equalsIgnoreCase(fte.getExt())) {
                return fte.getFileType();
            }
        }
        return 0;
    }
}
