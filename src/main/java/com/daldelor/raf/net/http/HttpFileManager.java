/*
 * Moves files over HTTP outside Volley. get streams a URL into a local file with
 * HttpURLConnection. uploadFile posts a multipart body through Apache HttpClient, holding the file
 * plus the parameters that getMapParams wraps into one requestJson field. Both report progress
 * through dealSchedule, which CustomFileBody also calls during upload. uploadFile installs new
 * Base64 coder objects in the static fields on every call, and getMapParams encodes only once
 * these are set, so calling it before any upload leaves the parameters unencoded. zip and unzip
 * copy a stream through GZIP.
 */
package com.daldelor.raf.net.http;

import com.daldelor.raf.net.http.coder.Base64RequestEncoder;
import com.daldelor.raf.net.http.coder.Base64ResponseDecoder;
import com.daldelor.raf.net.http.coder.IRequestEncoder;
import com.daldelor.raf.net.http.coder.IResponseDecoder;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件的上传，文件的下载管理
 */
public class HttpFileManager {

    public static final String FILE_UPLOAD_SUCCESS = "file upload success";
    public static final String FILE_UPLOAD_FAIL = "file upload fail";
    public static final String FILE_DOWNLOAD_SUCCESS = "file download success";
    public static final String FILE_DOWNLOAD_FAIL = "file download fail";

    /**
     * Chunk size in bytes for every copy loop here and in CustomFileBody.
     */
    public final static int BUFFER_SIZE = 8192;
    
    // 在uploadFile中初始化
    private static IRequestEncoder requestEncoder;
    private static IResponseDecoder responseDecoder;
    
    /**
     * Http get方式的文件下载
     * @param fileUrl
     * @param fileSavePath
     * @param onSuccess
     * @param onError
     * @param progress
     * @throws Exception
     */
    public static void get(String fileUrl, String fileSavePath,
            ISuccessResponseHandler<String> onSuccess,
            IErrorResponseHandler<String> onError, IProgressLoad progress)
            throws Exception {
        LogUtil.d("NET", "URL", fileUrl);
        LogUtil.d("NET", "FILESAVEPATH", fileSavePath);
        File file = new File(fileSavePath);
        // The output stream is opened before the try, so a path that cannot be opened throws to
        // the caller instead of reaching onError. An existing file at that path is truncated.
        FileOutputStream fos = new FileOutputStream(file);
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            LogUtil.d("NET", "FILE_DOWNLOAD", "file download start....");
            is = conn.getInputStream();
            String contentLenStr = conn.getHeaderField("Content-Length");
            // If the Content-Length header is missing, contentLen stays 0. The loop then skips
            // progress reporting but still writes every chunk.
            int contentLen = 0;
            if (contentLenStr != null) {
                contentLen = Integer.parseInt(contentLenStr);
            }
            LogUtil.d("NET", "FILE_DOWNLOAD", "file length=" + contentLen);

            int readLen = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int downloadLen = 0;
            while ((readLen = is.read(buffer)) != -1) {

                if (contentLen != 0) {
                    downloadLen += readLen;
                    // For example, with Content-Length 16384, a first full 8192-byte read reports
                    // 0.5.
                    dealSchedule(downloadLen, contentLen, progress);
                }
                fos.write(buffer, 0, readLen);
            }

            is.close();

            fos.flush();

            onSuccess.success(FILE_DOWNLOAD_SUCCESS);
        } catch (Exception e) {
            LogUtil.e("NET", "FILE_DOWNLOAD", e);
            // Any failure after the file is opened is logged and reported as FILE_DOWNLOAD_FAIL.
            // This includes a malformed URL and an HTTP error status, which makes getInputStream
            // throw.
            onError.error(FILE_DOWNLOAD_FAIL);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.e("NET", "FILE_DOWNLOAD", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    
    /**
     * 加密参数
     * @param params
     */
    public static Map<String, String> getMapParams(String uploadUrl, Map<String, String> params){
        // Null in gives null out. Otherwise every pair is copied into one JSON object, and its
        // text becomes the only entry, under the key requestJson. For {a=1, b=2} that entry is
        // {"a":"1","b":"2"}, though the key order may differ.
        Map<String, String> finalParams = null;
        if(null == params){
            return finalParams;
        }
        finalParams = new HashMap<String, String>();
        try{
            JSONObject json = new JSONObject();
            Iterator<String> iterator = params.keySet().iterator();
            while(iterator.hasNext()){
                String key = iterator.next();
                json.put(key, params.get(key));
            }
            finalParams.put("requestJson", json.toString());
            // The encoder gets this map and the same map is returned, so any encoding has to
            // change it in place. Before the first uploadFile call requestEncoder is null, and the
            // plain JSON form is returned.
            if(requestEncoder != null){
                LogUtil.d("NET", HttpConsts.LOG_TYPE_PARAMS_SOURCE, finalParams.toString());
                requestEncoder.encode(uploadUrl, finalParams);
            }
        }catch(JSONException e){
            LogUtil.e("NET", HttpConsts.ERR_MSG_SERVICE, e);
        }
        return finalParams;
    }
    
    /**
     * 上传文件，支持进度条监听
     * @param uploadUrl
     * @param uploadFilePath
     * @param params
     * @param onSuccess
     * @param onError
     */
    public static void uploadFile(String uploadUrl, String uploadFilePath, Map<String, String> params, ISuccessResponseHandler<String> onSuccess,
            IErrorResponseHandler<String> onError, IProgressLoad progress, boolean isZip) throws Exception {
        
        // Fresh coder objects go into the shared static fields on every call, which also turns on
        // encoding in getMapParams.
        requestEncoder = new Base64RequestEncoder();
        responseDecoder = new Base64ResponseDecoder();
        
        LogUtil.d("NET", "UPLOAD_URL", uploadUrl);
        LogUtil.d("NET", "UPLOAD_FILE_PATH", uploadFilePath);

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(uploadUrl);
        File file = new File(uploadFilePath);

        // 创建一个多部分数据的组装实例
        MultipartEntity entity = new MultipartEntity();
        
        // The file is read only when execute writes the entity, and CustomFileBody reports upload
        // progress during that write.
        CustomFileBody uploadFile = new CustomFileBody(file, progress);
        entity.addPart("file", uploadFile);
        
        InputStream is = null;
        try {
            // 加密并解析参数
            if (params != null && !params.isEmpty()) {
                Map<String, String> finalParams = getMapParams(uploadUrl, params);
                LogUtil.d("NET", HttpConsts.LOG_TYPE_PARAMS_FINAL, finalParams.toString());
                for(Map.Entry<String, String> entry : finalParams.entrySet()){
                    StringBody param = new StringBody(entry.getValue());
                    entity.addPart(entry.getKey(), param);
                }
            }

            post.setEntity(entity);

                // execute blocks the calling thread for the whole upload and the wait for the
                // response.
                HttpEntity resEntity = client.execute(post).getEntity();
                if (resEntity != null) {
                    is = resEntity.getContent();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[BUFFER_SIZE];

                    int readCount = 0;
                    while ((readCount = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, readCount);
                    }
                    baos.flush();

                    // The whole body is buffered, read as UTF-8 and then decoded. responseDecoder
                    // was assigned at the start of this call, so the success handler always gets
                    // decoded text.
                    String responseStr = new String(baos.toByteArray(), "UTF-8");
                    if (responseDecoder != null) {
                        LogUtil.d("NET", "RESULT_SOURCE", responseStr);
                        responseStr = responseDecoder.decode(responseStr);
                    }
                    LogUtil.d("NET", "RESPONSE_INFO", responseStr);
                    onSuccess.success(responseStr);
                } else {
                    onError.error(FILE_UPLOAD_FAIL);
                }
        } catch (Exception e) {
            LogUtil.e("NET", "FILE_UPLOAD", e);
            onError.error(FILE_UPLOAD_FAIL);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtil.e("NET", "FILE_UPLOAD", e);
                }
            }
            client.getConnectionManager().shutdown();
        }
    }
    
    /**
     * 计算并回调上传或下载进度
     */
    public static void dealSchedule(int loadedLength, long fileLength, IProgressLoad loadProgress){
        // A length of 0 or -1 is treated as unknown: it is logged and no progress is sent, which
        // also avoids a division by zero.
        if (fileLength == 0 || fileLength == -1) {
            LogUtil.e("NET", "PROGRESS_INFO", "upload or download file length error! check it!");
            return;
        }
        if (loadProgress != null) {
            // Float division: 4096 of 16384 bytes gives 0.25, and the full length gives 1.0.
            float schedule = (float) loadedLength / fileLength;
            loadProgress.onProgress(schedule);
        }
    }
    
    /**
     * 压缩文件
     */
    public static void zip(InputStream is, OutputStream os){
        try{
            // Closing gos also closes os, while is stays open for the caller. IO errors are only
            // logged, so the caller cannot tell a partial result from success.
            GZIPOutputStream gos = new GZIPOutputStream(os);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            while((count = is.read(buffer)) != -1){
                gos.write(buffer, 0, count);
            }
            gos.flush();
            gos.finish();
            gos.close();
        }catch(IOException e){
            LogUtil.e("NET", "FILE_ZIP", e);
        }
    }
    
    /**
     * 解压缩
     */
    public static void unzip(InputStream is, OutputStream os){
        try {
            // Closing gis also closes is, while os stays open. Input that is not GZIP data fails
            // in this constructor, and the error is only logged.
            GZIPInputStream gis = new GZIPInputStream(is);
            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            while ((count = gis.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            gis.close();
        } catch (IOException e) {
            LogUtil.e("NET", "FILE_UNZIP", e);
        }
    }
    
}
