/*
 * Part of the API server stand-in: the /file paths. A file comes whole (/file/upload, multipart) or in
 * 128 KiB blocks (/file/block/upload/start, /file/block/upload per block, /file/block/upload/end or
 * /syn/end); the server keeps the blocks it has received, so an interrupted upload goes on with the
 * blocks still missing. Stored files are served from the farm the file config names, at
 * <farm>/[s|q<size>/]<fid>_<secret><ext> (sized images scaled to fit or cropped), as ImageUrlImpl builds it.
 */
package com.dw.stubserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileConfigRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.file.FileType;
import com.dw.btime.dto.file.PhotoCacheSize;
import com.dw.btime.dto.file.UploadServer;
import com.dw.btime.dto.file.UploadServerRes;
import com.dw.btime.dto.file.enums.FileTypeEnum;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class FileApi {
    /** Block upload: the block's or the whole file's MD5 doesn't match what was received (the app resends). */
    static final int ERR_MD5_MISMATCH = 6013;
    /** The sizes images are served in (PhotoCacheSize), the longer side in pixels. */
    private static final int[] CACHE_SIZES = {160, 320, 640, 1280};
    private static final Pattern FARM_PATH = Pattern.compile("/farm/(?:([sq])(\\d+)/)?(\\d+)_([0-9a-f]+)(\\.\\w+)");

    private FileApi() {
    }

    static void register(final StubServer server) {
        final Store store = server.store();

        server.get("/file/config/get", request -> {
            ArrayList<PhotoCacheSize> sizes = new ArrayList<PhotoCacheSize>();
            for (int size : CACHE_SIZES) {
                sizes.add(Dto.make(PhotoCacheSize.class, "size", size, "square", false));
                sizes.add(Dto.make(PhotoCacheSize.class, "size", size, "square", true));
            }
            ArrayList<FarmData> farms = new ArrayList<FarmData>();
            farms.add(Dto.make(FarmData.class, "id", 1, "url", server.url() + "/farm", "fileScope", 0,
                    "cacheSizeList", sizes));
            ArrayList<FileType> types = new ArrayList<FileType>();
            for (FileTypeEnum t : FileTypeEnum.values()) {
                types.add(Dto.make(FileType.class, "fileType", t.getFileType(), "ext", t.getExt(),
                        "thumbExt", t.getThumbExt(), "fileContentType", t.getFileContentType(),
                        "thumbContentType", t.getThumbContentType()));
            }
            return Dto.make(FileConfigRes.class, "farmDataList", farms, "fileTypeList", types);
        });

        server.post("/file/upload", request -> {
            Multipart part = Multipart.part(request, "file");
            checkMd5(request.param("md5"), part.data);
            Integer duration = request.param("duration") == null ? null : (int) request.longParam("duration", 0);
            FileData data = store(store, store.nextId(), store.newSecret(), ext(part.fileName), part.data,
                    duration, orgFid(store, request));
            return Dto.make(FileDataRes.class, "fileData", data);
        });

        // The upload host is the one the client reached this server by (host:port, no scheme).
        server.get("/file/upload/server/get", request -> Dto.make(UploadServerRes.class, "server",
                Dto.make(UploadServer.class, "server", request.host + ":" + server.port(), "area", "local")));

        server.post("/file/block/upload/start", request -> {
            Integer duration = request.param("duration") == null ? null : (int) request.longParam("duration", 0);
            Store.BlockUpload upload = store.newBlockUpload(request.uid(), duration, orgFid(store, request));
            return Dto.make(FileDataRes.class, "fileData",
                    Dto.make(FileData.class, "fid", upload.fid, "secret", upload.secret));
        });

        server.post("/file/block/upload", request -> {
            Store.BlockUpload upload = upload(store, request);
            long index = request.longParam("index", -1);
            if (index < 0) {
                throw new ApiException(Rc.PARAM_ERROR, "missing parameter index");
            }
            Multipart part = Multipart.part(request, "file");
            checkMd5(request.param("md5"), part.data);
            upload.blocks.put((int) index, part.data);
            if (store.outOfServiceAfterBlocks > 0 && upload.blocks.size() >= store.outOfServiceAfterBlocks) {
                store.outOfService = true;
            }
            return new CommonRes();
        });

        ApiHandler end = request -> {
            Store.BlockUpload upload = upload(store, request);
            if (Boolean.parseBoolean(request.param("cancel"))) {
                store.blockUploads.remove(upload.fid);
                return new CommonRes();
            }
            int count = (int) request.longParam("count", 0);
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (int i = 0; i < count; i++) {
                byte[] block = upload.blocks.get(i);
                if (block == null) {
                    throw new ApiException(Rc.PARAM_ERROR, "block " + i + " of " + count + " not received");
                }
                whole.write(block, 0, block.length);
            }
            byte[] data = whole.toByteArray();
            if (count == 0 || data.length == 0) {
                throw new ApiException(Rc.PARAM_ERROR, "empty upload");
            }
            checkMd5(request.param("md5"), data);
            store.blockUploads.remove(upload.fid);
            return Dto.make(FileDataRes.class, "fileData", store(store, upload.fid, upload.secret,
                    request.param("ext"), data, upload.duration, upload.orgFid));
        };
        server.post("/file/block/upload/end", end);
        server.post("/file/block/upload/syn/end", end);

        // The original a file was made from (uploaded with orgFid), or the file itself when it is one.
        server.get("/file/org/get", request -> {
            FileData file = file(store, request.longParam("fid", 0), request.param("secret"));
            FileData org = file.getOrgFid() == null ? null : store.fileDatas.get(file.getOrgFid());
            return Dto.make(FileDataRes.class, "fileData", org != null ? org : file);
        });

        server.raw("/farm/", exchange -> {
            try {
                Matcher m = FARM_PATH.matcher(exchange.getRequestURI().getPath());
                FileData file = m.matches() ? store.fileDatas.get(Long.parseLong(m.group(3))) : null;
                Store.StoredFile stored = file == null ? null : store.files.get(file.getFid());
                if (stored == null || !file.getSecret().equals(m.group(4))) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] data = stored.data;
                String type = stored.contentType;
                if (m.group(1) != null && file.getFileType() != null && file.getFileType() < 2000
                        && file.getFileType() != 1004) {
                    byte[] scaled = scale(data, Integer.parseInt(m.group(2)), "q".equals(m.group(1)), m.group(5));
                    if (scaled != null) {
                        data = scaled;
                    }
                } else if (!m.group(5).equalsIgnoreCase(FileTypeEnum.getFileTypeEnumByFileType(file.getFileType()).getExt())) {
                    // A thumbnail of a video or audio file: the stand-in makes none.
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                StubServer.send(exchange, 200, type, data);
            } finally {
                exchange.close();
            }
        });
    }

    /** Keeps the bytes under fid and describes them as the app reads a file: type, size, image size. */
    private static FileData store(Store store, long fid, String secret, String ext, byte[] data, Integer duration,
                                  Long orgFid) throws ApiException {
        FileTypeEnum type = typeOf(ext);
        Integer width = null;
        Integer height = null;
        if (type.getFileType() < 2000) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
                if (image != null) {
                    width = image.getWidth();
                    height = image.getHeight();
                }
            } catch (IOException e) {
                // not an image the JDK reads: no size
            }
        }
        Store.StoredFile stored = new Store.StoredFile(fid, fid + type.getExt(), type.getFileContentType(), data);
        store.files.put(fid, stored);
        FileData file = Dto.make(FileData.class, "fid", fid, "secret", secret, "fileType", type.getFileType(),
                "size", (long) data.length, "width", width, "height", height, "duration", duration,
                "orgFid", orgFid, "uploadTime", new Date());
        store.fileDatas.put(fid, file);
        return file;
    }

    static FileData file(Store store, long fid, String secret) throws ApiException {
        FileData file = store.fileDatas.get(fid);
        if (file == null || !file.getSecret().equals(secret)) {
            throw new ApiException(Rc.PARAM_ERROR, "no file " + fid);
        }
        return file;
    }

    private static Long orgFid(Store store, ApiRequest request) throws ApiException {
        if (request.param("orgFid") == null) {
            return null;
        }
        return file(store, request.longParam("orgFid", 0), request.param("orgSecret")).getFid();
    }

    private static Store.BlockUpload upload(Store store, ApiRequest request) throws ApiException {
        Store.BlockUpload upload = store.blockUploads.get(request.longParam("fid", 0));
        if (upload == null || !upload.secret.equals(request.param("secret")) || upload.uid != request.uid()) {
            throw new ApiException(Rc.PARAM_ERROR, "no block upload " + request.param("fid"));
        }
        return upload;
    }

    private static void checkMd5(String md5, byte[] data) throws ApiException {
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(NativeScheme.md5Hex(data))) {
            throw new ApiException(ERR_MD5_MISMATCH, "md5 mismatch");
        }
    }

    private static FileTypeEnum typeOf(String ext) throws ApiException {
        String e = ext == null ? "" : (ext.startsWith(".") ? ext : "." + ext).toLowerCase();
        if (e.equals(".jpeg")) {
            e = ".jpg";
        }
        for (FileTypeEnum t : FileTypeEnum.values()) {
            if (t.getExt().equals(e)) {
                return t;
            }
        }
        throw new ApiException(Rc.PARAM_ERROR, "unknown file type " + ext);
    }

    private static String ext(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? null : fileName.substring(dot);
    }

    /** The image with its longer side at size (fit), or cropped to a size x size square (crop); null if unreadable. */
    private static byte[] scale(byte[] data, int size, boolean crop, String ext) throws IOException {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
        if (src == null || size <= 0) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        double f = crop ? (double) size / Math.min(w, h) : (double) size / Math.max(w, h);
        f = Math.min(1.0, f);
        int sw = Math.max(1, (int) (w * f));
        int sh = Math.max(1, (int) (h * f));
        int ow = crop ? Math.min(sw, size) : sw;
        int oh = crop ? Math.min(sh, size) : sh;
        BufferedImage out = new BufferedImage(ow, oh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, (ow - sw) / 2, (oh - sh) / 2, sw, sh, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, ".png".equalsIgnoreCase(ext) ? "png" : "jpg", bytes);
        return bytes.toByteArray();
    }
}
