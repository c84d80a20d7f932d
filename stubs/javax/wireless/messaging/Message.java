package javax.wireless.messaging;

/** Stand-in for the JSR-120 message type (outside code, no registry serves it): what SmsSender calls. */
public interface Message {
    void setAddress(String address);
}
