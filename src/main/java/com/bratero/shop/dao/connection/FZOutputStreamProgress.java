package com.bratero.shop.dao.connection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream Proxy that reports real time write progression
 * through the Listener (here onUpdateProgress)
 */
public class FZOutputStreamProgress extends OutputStream
{
    private final OutputStream out;
    private FZOnProgressListener listener;
    private long bytesWritten = 0;
    private long totalLength = 0;
    /**
     * -1 matches no percent, so the first write always reports, even 0.
     */
    private int lastPercent = -1;
    
    /**
     * Constructor
     * 
     * @param outstream - the current outputStream
     * @param listener - the listener that receive progression
     * @param totalLength - the total length expected to be written
     */
    public FZOutputStreamProgress(OutputStream outstream, FZOnProgressListener listener, long totalLength)
    {
        out = outstream;
        this.listener = listener;
        this.totalLength = totalLength;
        this.lastPercent = -1;
    }

    @Override
    public void write(int b) throws IOException
    {
        out.write(b);
        bytesWritten += 1;
        updateProgress();
    }
    
    @Override
    public void write(byte[] b) throws IOException
    {
        out.write(b);
        bytesWritten += b.length;
        updateProgress();
    }
    
    /**
     * Forwards a slice in one call and counts it once, instead of byte by byte through write(int).
     */
    @Override
    public void write(byte[] buf, int offset, int count) throws IOException 
    {
        out.write(buf, offset, count);
        bytesWritten += count;
        updateProgress();
    }
    
    @Override
    public void flush() throws IOException
    {
        out.flush();
    }
    @Override
    public void close() throws IOException
    {
        out.close();
    }
    
    /**
     * Return the current wrote length
     * @return
     */
    public long getWrittenLength()
    {
        return bytesWritten;
    }
    
    /**
     * Update of the progression
     */
    private void updateProgress()
    {
        if (listener != null)
        {
            // totalLength must be positive or the division throws ArithmeticException. Writing
            // more bytes than expected reports values above 100.
            int percent = (int) (100*bytesWritten / totalLength);
            // Only changes in the whole percent reach the listener.
            if (lastPercent != percent)
            {
                lastPercent = percent;
                listener.onUpdateProgress(lastPercent);
            }
        }
    }
}
