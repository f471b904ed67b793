package com.obleno.ObleNo.util;

import com.google.protobuf.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Protobuf sender. Simple object to transmit a list of protobuf messages to the
 * specified host. Host is assumed to implement the "Zhi.proto" protobuf for
 * parsing and validation.
 */
public class MessageWriter {

  /**
   * Enumeration of possible replies from the stats server.
   */
  public enum Reply {
    SUCCESS("Success!"),
    DB_ERROR("Service Error 1."),
    AUTH_ERROR("You should never see this."),
    READ_AUTH_ERROR("Service Error 3."),
    ACCOUNT_ERROR("Your ID is not associated with a statsservice.example account!"),
    ID_ERROR(
        "Wrong ID! Please check your ID code at statsservice.example and paste it into config.yml."),
    ADDR_NOT_FOUND_ERROR("Service Error 6."),
    BACKUP_ERROR("YOU SHOULD NEVER SEE THIS!"),
    CONNECT_ERROR("Couldn't connect to statsservice.example."),
    UNKNOWN("An unknown error has occurred.");

    private final String stmt;

    private Reply(String stmt) {
      this.stmt = stmt;
    }

    public String stmt() {
      // Only replies the user can act on are shown bare. The rest also ask the user to report the
      // problem.
      switch (this) {
        case SUCCESS:
        case ACCOUNT_ERROR:
        case ID_ERROR:
        case CONNECT_ERROR:
          return stmt;
        default:
          return stmt + "  Please tell the fine folks at "
              + "statsservice.example if this happens.";
      }
    }

    public static Reply get(int idx) {
      // The byte from the server is used as an ordinal, so constant order must match the server's
      // numbering; reordering or inserting constants changes meanings. An index outside 0..9,
      // including -1 from read() at end of stream, throws ArrayIndexOutOfBoundsException.
      return values()[idx];
    }
  }

  /**
   * List of protobuf messages to be sent.
   */
  private final List<? extends Message> messages;

  /**
   * The optional interface to bind.
   */
  private String bindaddr = null;

  /**
   * The optional port to bind.
   */
  private int bindport = 0;

  /**
   * The length-prefixed code sent before the messages.
   */
  private final byte[] prefix;

  public MessageWriter(List<? extends Message> messages, String code) {
    this.messages = messages;
    this.prefix = genCodeBytes(code);
  }

  public MessageWriter setBinding(String addr, int port) {
    bindaddr = addr;
    bindport = port;
    return this;
  }

  private Socket attemptConnection(String host, int port) {
    Socket s = null;
    int attempts = 0;
    // Up to three immediate attempts with no delay. Any exception counts as a failure, and the
    // null returned afterwards becomes CONNECT_ERROR in write.
    while (attempts < 3) {
      try {
        if (bindaddr == null || bindaddr.isEmpty()) {
          s = new Socket(host, port);
        } else {
          s = new Socket();
          // A bind port of 0 lets the system pick a free local port.
          s.bind(new InetSocketAddress(bindaddr, bindport));
          s.connect(new InetSocketAddress(host, port));
        }
        return s;
      } catch (Exception e) {
        attempts++;
      }
    }
    return null;
  }

  /**
   * Tries to connect to the host and port up to three times, sends the code
   * and, if accepted, the messages, then returns the enumerated reply.
   * 
   * @param host
   * @param port
   * @return
   * @throws Exception
   */
  public Reply write(String host, int port) throws Exception {
    if (prefix == null) {
      throw new Exception("prefix cannot be null");
    }
    Reply reply = Reply.UNKNOWN;
    Socket socket = null;
    socket = attemptConnection(host, port);
    if (socket == null) {
      return Reply.CONNECT_ERROR;
    }
    OutputStream out = socket.getOutputStream();
    // The protocol is the length-prefixed code, then one reply byte. Only on SUCCESS does each
    // message follow as a 4-byte little-endian size and then its bytes.
    out.write(prefix);
    reply = Reply.get(socket.getInputStream().read());
    if (reply != Reply.SUCCESS) {
      socket.close();
      return reply;
    }
    for (Message message : messages) {
      int size = message.getSerializedSize();
      byte[] sizeRep = toLittleEndian(size);
      out.write(sizeRep);
      message.writeTo(out);
    }
    socket.close();
    return reply;
  }

  public void write(File file) throws IOException {
    // Appends by default, so repeated writes accumulate in one file.
    write(file, true);
  }

  public void write(File file, boolean append) throws IOException {
    FileOutputStream out = new FileOutputStream(file, append);
    try {
      for (Message message : messages) {
        out.write(toLittleEndian(message.getSerializedSize()));
        message.writeTo(out);
      }
    } finally {
      out.close();
    }
  }

  private static byte[] toLittleEndian(int val) {
    // Example: 300 becomes the bytes 2C 01 00 00.
    return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(val)
        .array();
  }

  private byte[] genCodeBytes(String code) {
    if (code == null) {
      return null;
    }
    // Example: "abc" gives 03 00 00 00 61 62 63. The buffer holds 4 + code.length() bytes, so the
    // default-charset encoding must take one byte per character. A null code yields null, which
    // write(host, port) rejects.
    return ByteBuffer.allocate(4 + code.length())
        .order(ByteOrder.LITTLE_ENDIAN).putInt(code.length())
        .put(code.getBytes()).array();
  }
}
