/*
 * Hands out fixed-size direct ByteBuffers carved from one allocation and blocks callers while all
 * of them are in use. acquire and release share the list under the object's monitor, so a released
 * buffer wakes one waiting acquirer.
 */
package app.net;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteBufferPool {

	private int bufferCount;
    private int bufferSize;
    private final ArrayList<ByteBuffer> buffers;

    public ByteBufferPool(int bufferCount, int bufferSize) {
    	this.bufferCount = bufferCount;
        this.bufferSize = bufferSize;
        this.buffers = new ArrayList<ByteBuffer>();
        allocate();
    }
    
    private void allocate() {
        int position = 0;
        // With 4 buffers of 1024 bytes, slice i covers bytes i*1024 up to (i+1)*1024. This works
        // because the limit is raised before slicing and the position is advanced after.
        ByteBuffer bigBuffer = ByteBuffer.allocateDirect(bufferCount * bufferSize);
        for (int i = 0; i < bufferCount; i++) {
        	position += bufferSize;
        	((Buffer) bigBuffer).limit(position);
        	buffers.add(bigBuffer.slice());
        	((Buffer) bigBuffer).position(position);
        }
    }

    public synchronized ByteBuffer acquire() {
        while (buffers.size() == 0) {
            try {
            	wait();
            } catch (InterruptedException e) {
                Log.e("BufferPool", "poolArray can't wait~");
                return null;
            }
        }
        ByteBuffer bb = buffers.remove(0);
        ((Buffer) bb).clear();
        return bb;
    }

    public synchronized void release(ByteBuffer bb) {
        buffers.add(bb);
        notify();
    }
	
}
