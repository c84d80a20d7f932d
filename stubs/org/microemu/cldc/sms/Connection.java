package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Billing stand-in for the operator's SMS service: the "sms://" connection MicroEmulator loads
 * (ConnectorImpl builds org.microemu.cldc.<scheme>.Connection). It answers unpaid: send throws an
 * IOException and nothing is sent. Only a test's own call to setPaid(true) makes it answer paid.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
    private static boolean paid;

    /** Test hook: true makes every later send succeed (paid), false restores the unpaid answer. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        // Any type gives a text message here, unlike JSR-120, where newMessage throws
        // IllegalArgumentException for an unknown type.
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("unpaid: the billing stand-in sent no message");
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        public void setAddress(String address) {
        }

        public void setPayloadText(String text) {
        }
    }
}
