package com.bratero.shop.dao.connection;

/**
 * This listener used for file download progression
 *
 */
public interface FZOnProgressListener
{
    /**
     * When progression of the file download is updated
     * @param value
     */
    public void onUpdateProgress(int value);
}
