package in.fenravo.progress;

/**
 * Fed by ProgressResponseBody with cumulative counts. expectedLength may be -1 when the response
 * gives no length.
 */
interface ProgressListener {

    /**
     * Called to notify progress.
     * @param bytesRead total number of bytes read so far.
     * @param expectedLength content length of the response.
     * @param done true if all bytes have been read, otherwise false.
     */
    void onProgress(long bytesRead, long expectedLength, boolean done);
}
