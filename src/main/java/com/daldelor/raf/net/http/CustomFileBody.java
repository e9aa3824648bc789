/*
 * A FileBody for multipart uploads that streams the file in BUFFER_SIZE chunks. After each chunk
 * it reports the fraction sent through HttpFileManager.dealSchedule.
 */
package com.daldelor.raf.net.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

/**
 * 自定义上传文件体，使之支持进度条监听
 */
public class CustomFileBody extends FileBody {
    
    private IProgressLoad loadProgress; 
    
    /**
     * 生成上传文件体
     * @param file
     */
    public CustomFileBody(File file){
      // Without a listener, dealSchedule receives null and only checks the length.
      super(file);
    }
    
    /**
     * 生成上传文件体，并传入进度条监听
     * @param file
     * @param loadProgress
     */
    public CustomFileBody(File file, IProgressLoad loadProgress){
        super(file);
        this.loadProgress = loadProgress;
    }
    
    @Override
    public void writeTo(OutputStream os) throws IOException {
        InputStream is = getInputStream();
        try {
            byte[] buffer = new byte[HttpFileManager.BUFFER_SIZE];
            int count = 0;
            int loadedLength = 0;
            long fileLength = getContentLength();
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
                // Progress is cumulative. For a 20000-byte file where each read fills the buffer,
                // dealSchedule gets 8192, 16384 and 20000, i.e. about 0.41, 0.82 and 1.0.
                loadedLength += count;
                HttpFileManager.dealSchedule(loadedLength, fileLength, loadProgress);
            }
            os.flush();
        } finally {
            is.close();
        }
    }
  
  }
