/*
 * Checks that MessageLoader consults the repository only once its id supplier gives a non-null id,
 * and then returns the message from what the repository hands back.
 */
package io.tpa.tpalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.tpa.tpalib.protobuf.ProtobufMessages;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageLoaderTest {

    @Test
    public void loadsTheMessageForTheCurrentIdAndNothingWithoutOne() {
        ProtobufMessages.BaseMessage message = new ProtobufMessages.BaseMessage();
        List<String> asked = new ArrayList<>();
        MessageRepository repository = id -> {
            asked.add(id);
            return () -> message;
        };
        // A one-element array lets the supplier lambda read a value the test changes later,
        // because lambdas capture only effectively final locals.
        String[] current = {null};

        MessageLoader loader = new MessageLoader(() -> current[0], repository);
        assertNull(loader.loadMessage());
        assertTrue(asked.isEmpty());

        current[0] = "m-1";
        assertSame(message, loader.loadMessage());
        assertEquals(Collections.singletonList("m-1"), asked);
    }
}
