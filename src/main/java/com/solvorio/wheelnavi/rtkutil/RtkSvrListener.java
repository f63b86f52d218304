/*
 * Callback that receives each chunk of correction bytes the stream delivers.
 */
package com.solvorio.wheelnavi.rtkutil;

public interface RtkSvrListener {
    public void receive(byte[] rev);
}
