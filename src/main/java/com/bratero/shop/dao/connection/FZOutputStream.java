/*
 * Wraps an OutputStream, counts the bytes written and tells an FZOnProgressListener each time the
 * whole-number percentage of the expected length changes.
 */
package com.bratero.shop.dao.connection;

import java.io.IOException;
import java.io.OutputStream;

public class FZOutputStream extends OutputStream
{
    private final OutputStream out;
    private FZOnProgressListener listener;
    private long bytesWritten = 0;
    private long totalLength = 0;
    /**
     * Starts at -1 so that the first write always reports, even at 0 percent.
     */
    private int lastPercent = -1;
    
    public FZOutputStream(OutputStream out, FZOnProgressListener listener, int length)
    {
        this.out = out;
        this.listener = listener;
        this.totalLength = length;
    }

    /**
     * OutputStream's inherited ranged write passes each byte through here, so ranged writes are
     * counted as well.
     */
    @Override
    public void write(int oneByte) throws IOException
    {
        out.write(oneByte);
        bytesWritten++;
        updateProgress();
    }
    
    @Override
    public void write(byte[] buffer) throws IOException 
    {
        out.write(buffer);
        bytesWritten += buffer.length;
        updateProgress();
    }
    
    private void updateProgress()
    {
        if (listener != null)
        {
            // Multiplying before dividing keeps the percentage exact in long arithmetic, so 250 of
            // 1000 bytes gives 25; a length of zero throws ArithmeticException.
            int percent = (int) (100*bytesWritten / totalLength);
            if (lastPercent != percent)
            {
                lastPercent = percent;
                listener.onUpdateProgress(lastPercent);
            }
        }
    }
}
