/*
 * Sends a list of protobuf messages over TCP or appends them to a file, each framed by its 4-byte
 * little-endian size. Over TCP it connects, optionally from the address set by setBinding, sends
 * the prefix, then reads a status reply. Only a zero status lets the framed messages go out, and
 * the socket is closed either way.
 */
package com.obleno.ObleNo.util;

import com.google.protobuf.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class MessageWriter {
  private final List<? extends Message> messages;
  private String bindaddr = null;
  private int    bindport = 0;
  /**
   * Handshake bytes sent before anything else: a 4-byte little-endian length and then the code
   * bytes, or null when the code was null, which the socket write rejects.
   */
  private final byte[] prefix;

  public MessageWriter(List<? extends Message> messages, String code) {
    this.messages = messages;
    this.prefix = genCodeBytes(code);
  }

  public MessageWriter(List<? extends Message> messages, byte[] prefix) {
    this.messages = messages;
    this.prefix = prefix;
  }

  public MessageWriter setBinding(String addr, int port) {
    this.bindaddr = addr;
    this.bindport = port;
    return this;
  }

  private Socket attemptConnection(String host, int port) throws Exception {
    Socket s = null;
    int attempts = 0;

    InetSocketAddress local = null;
    if (bindaddr != null && !bindaddr.isEmpty())
      local = new InetSocketAddress(bindaddr, bindport);
    final InetSocketAddress remote = new InetSocketAddress(host, port);

    SocketTimeoutException lastException = new SocketTimeoutException();
    // Retries only on timeouts, up to three times with a fresh socket each time; any other
    // connection error propagates at once, and the third timeout is rethrown.
    while (attempts < 3) {
      try {
        s = new Socket();
        // Binding to null lets the system choose the local address and port.
        s.bind(local);
        s.connect(remote, 10000);
        s.setSoTimeout(10000);
        return s;
      } catch (SocketTimeoutException e) {
        lastException = e;
        attempts++;
      }
    }
    throw lastException;
  }

  public void write(String host, int port)
    throws MessageWriterException, Exception {

    if (prefix == null)
      throw new Exception("prefix cannot be null");

    final Socket socket = attemptConnection(host, port);
    try {
      final OutputStream out = socket.getOutputStream();
      out.write(prefix);

      final DataInputStream in = new DataInputStream(socket.getInputStream());
      // The reply is a status byte, then a 4-byte little-endian length, then that many bytes of
      // text.
      final byte status = in.readByte();
      final byte[] msgSizeBuf = new byte[4];
      in.readFully(msgSizeBuf);
      final int msgSize = fromLittleEndian(msgSizeBuf);
      if (msgSize < 0)
        throw new IOException("invalid message size: " + msgSize);
      final byte[] msg = readBytes(in, msgSize);

      // The reply is read in full before the status is checked, so a non-zero status carries the
      // peer's text.
      if (status != 0)
        throw new MessageWriterException(status, new String(msg));
      out.write(bytifyMessages());
    } finally {
      socket.close();
    }
  }

  public void write(File file) throws IOException {
    write(file, true);
  }

  /**
   * Each message is written as its 4-byte little-endian size followed by its bytes, the same
   * framing the socket path uses.
   */
  public void write(File file, boolean append) throws IOException {
    final FileOutputStream out = new FileOutputStream(file, append);
    try {
      for (final Message message : messages) {
        out.write(toLittleEndian(message.getSerializedSize()));
        message.writeTo(out);
      }
    } finally {
      out.close();
    }
  }

  private static byte[] toLittleEndian(int val) {
    return
      ByteBuffer.allocate(4).
      order(ByteOrder.LITTLE_ENDIAN).
      putInt(val).
      array();
  }

  private byte[] genCodeBytes(String code) {
    if (code == null) return null;
    return
      ByteBuffer.allocate(4+code.length()).
      order(ByteOrder.LITTLE_ENDIAN).
      putInt(code.length()).
      put(code.getBytes()).
      array();
  }

  private static byte[] readBytes(DataInputStream in, int size)
    throws IOException {
    final byte[] chunk = new byte[8192];
    final ByteArrayOutputStream buf =
      new ByteArrayOutputStream(Math.min(size, chunk.length));
    int remaining = size;
    while (remaining > 0) {
      final int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
      // A stream that ends before size bytes arrive raises EOFException, and a size of zero
      // returns an empty array.
      if (n < 0) throw new EOFException();
      buf.write(chunk, 0, n);
      remaining -= n;
    }
    return buf.toByteArray();
  }

  private int fromLittleEndian(byte[] b) {
    // Bytes {0x10, 0x00, 0x00, 0x00} give 16.
    return ((b[3] & 0xFF) << 24) + ((b[2] & 0xFF) << 16) +
      ((b[1] & 0xFF) << 8) + (b[0] & 0xFF);
  }

  private byte[] bytifyMessages() {
    // Sizes are summed first so the buffer is exact: messages of 3 and 5 bytes need 3 + 5 + 2*4 =
    // 16 bytes.
    int size = 0;
    for (final Message m : messages) size += m.getSerializedSize();
    final ByteBuffer buffer =
      ByteBuffer.allocate(size + 4*messages.size());
    for (final Message m : messages)
      buffer.put(toLittleEndian(m.getSerializedSize())).
             put(m.toByteArray());
    return buffer.array();
  }

  public final class MessageWriterException extends Exception {
    private final byte status;
    private static final long serialVersionUID = 98234876398712L;
    public MessageWriterException(byte status, String msg) {
      super(msg);
      this.status = status;
    }
    public byte getStatus() { return this.status; }
  }

}
