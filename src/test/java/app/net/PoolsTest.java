/*
 * Checks that ByteBufferPool and NetSessionPool make acquire wait on an empty pool. Each one-slot
 * pool is drained, and a second acquire then runs on another thread. Releasing the held item must
 * hand that same instance to the waiting acquire.
 */
package app.net;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

import testing.AppRunner;

/** The map worker's pools: an empty pool waits for the next returned item. */
@RunWith(AppRunner.class)
public class PoolsTest {

    @Test
    public void anEmptyPoolWaitsForTheNextRelease() throws Exception {
        ByteBufferPool buffers = new ByteBufferPool(1, 16);
        NetSessionPool sessions = new NetSessionPool(1);
        ByteBuffer buffer = buffers.acquire();
        NetSession session = sessions.acquire();
        CompletableFuture<ByteBuffer> nextBuffer = CompletableFuture.supplyAsync(buffers::acquire);
        CompletableFuture<NetSession> nextSession = CompletableFuture.supplyAsync(sessions::acquire);
        // The 200 ms pause gives a wrongly non-blocking acquire time to complete, which the next
        // assert would then catch.
        Thread.sleep(200);
        assertTrue(!nextBuffer.isDone() && !nextSession.isDone());
        buffers.release(buffer);
        sessions.release(session);
        assertSame(buffer, nextBuffer.get(5, TimeUnit.SECONDS));
        assertSame(session, nextSession.get(5, TimeUnit.SECONDS));
    }
}
