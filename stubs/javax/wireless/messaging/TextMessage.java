package javax.wireless.messaging;

/** Stand-in for the JSR-120 text message (outside code): what SmsSender calls. */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
