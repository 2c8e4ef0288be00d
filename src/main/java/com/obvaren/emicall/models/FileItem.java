/*
 * Serializable holder for one file message shown in a list: its path, name and an arbitrary
 * attached object, plus strings for playback state, transfer state and progress, and a read flag.
 * The defaults give transfer state "download_ready" and duration NOTREAD, so callers can tell that
 * a value has not been filled in yet by comparing against these.
 */
package com.obvaren.emicall.models;

import java.io.Serializable;

public class FileItem implements Serializable
{   
    /**
     * A fixed serialVersionUID keeps previously serialized items readable after this class is
     * rebuilt, as long as its fields stay compatible.
     */
    private static final long serialVersionUID = -837097897020159007L;
    
    /**
     * Compare with equals against this constant to check whether a recording's duration has been
     * read yet.
     */
    public static final String NOTREAD = "notread";
    
    public String name;
    
    /**
     * Declared as Object, so serializing a FileItem succeeds only if whatever is stored here is
     * null or itself Serializable.
     */
    public Object v;
    
    public String path = "";
    
    public String playState = "";
    
    public String description = "";
    
    public boolean isRead;
    
    // 文件消息的传输状态
    public String fileTransState = "download_ready";
    
    // 文件消息的传输进度
    public String fileTransProgress = "";
    
    // 录音文件的时长
    public String duration = NOTREAD;
    
    public String fileTransType = "";
    
    public long lastPauseTime = 0;
    
    public FileItem()
    {
        
    }
    
    /**
     * Sets only path, playState and description; name, v, isRead and the transfer fields keep
     * their defaults.
     */
    public FileItem(String path, String state, String des)
    {
        this.path = path;
        this.playState = state;
        this.description = des;
    }
    
    public void setV(Object v)
    {
        this.v = v;
    }
    
    public Object getV()
    {
        return v;
    }
    
    public long getLastPauseTime()
    {
        return lastPauseTime;
    }
    
    public void setLastPauseTime(long lastPauseTime)
    {
        this.lastPauseTime = lastPauseTime;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getFileTransType()
    {
        return fileTransType;
    }
    
    public void setFileTransType(String fileTransType)
    {
        this.fileTransType = fileTransType;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public void setPath(String path)
    {
        this.path = path;
    }
    
    public String getPlayState()
    {
        return playState;
    }
    
    public void setPlayState(String playState)
    {
        this.playState = playState;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public boolean isRead()
    {
        return isRead;
    }
    
    public void setRead(boolean isRead)
    {
        this.isRead = isRead;
    }
    
    public String getFileTransState()
    {
        return fileTransState;
    }
    
    public void setFileTransState(String fileTransState)
    {
        this.fileTransState = fileTransState;
    }
    
    public String getFileTransProgress()
    {
        return fileTransProgress;
    }
    
    public void setFileTransProgress(String fileTransProgress)
    {
        this.fileTransProgress = fileTransProgress;
    }
    
    public String getDuration()
    {
        return duration;
    }
    
    public void setDuration(String duration)
    {
        this.duration = duration;
    }
    
}
