package com.obleno.ObleNo.util;

import com.google.protobuf.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Wire protocol: send the code prefix, read one status byte, and send the length-prefixed messages
 * only on SUCCESS.
 */
public class MessageWriter {
    private final List<? extends Message> messages;
    private String bindaddr = null;
    private int bindport = 0;
    private final byte[] prefix;

    public enum Reply
    {
	/**
	 * The server's status byte is the ordinal of this enum, so constants must not be reordered and
	 * new ones must not be inserted.
	 */
	SUCCESS("Success!"),
	DB_ERROR("Service Error 1."),
	AUTH_ERROR("You should never see this."),
	READ_AUTH_ERROR("Service Error 3."),
	ACCOUNT_ERROR(
		 "Your ID is not associated with a stats.example account!"),
	ID_ERROR("Wrong ID! Please check your ID code at " +
		   "stats.example and paste it into config.yml."),
	ADDR_NOT_FOUND_ERROR("Service Error 6."),
	BACKUP_ERROR("YOU SHOULD NEVER SEE THIS!"),
	CONNECT_ERROR("Couldn't connect to stats.example."),
	UNKNOWN("An unknown error has occurred.");

	private final String stmt;

	private Reply(String stmt) { this.stmt = stmt; }

	public String stmt() {
		// Only these four replies are shown as is; every other reply gets the contact note
		// appended.
		switch (this) {
		case SUCCESS:
		case ACCOUNT_ERROR:
		case ID_ERROR:
		case CONNECT_ERROR:
		    return stmt;
		default:
		    return stmt + "  Please tell the fine folks at " +
			   "stats.example if this happens.";
		}
	}

	/**
	 * index is an ordinal; any value outside 0..9 throws ArrayIndexOutOfBoundsException.
	 */
	public static Reply get(int index) {
	    return Reply.values()[index];
	}
    }

    // All messages will be prefixed with the code,
    //     sent as its little endian length followed by its bytes.
    public MessageWriter( List<? extends Message> messages, String code ) {
        this.messages = messages;
        prefix = genCodeBytes(code);
    }

    public MessageWriter setBinding(String addr, int port) {
	bindaddr = addr;
	bindport = port;
	return this;
    }

    // Make up to 3 socket connection attempts.
    // Return null if failed try.
    private Socket attemptConnection(String host, int port) {
	Socket socket = null;
	int attempts = 0;
	InetSocketAddress local = null;

	// Set up socket addresses
	if( bindaddr != null && 
	    !bindaddr.isEmpty() ) {
	    // Port 0 lets the OS pick the local port. Without a bind address local stays null, and
	    // bind(null) picks both address and port.
	    local = new InetSocketAddress(bindaddr, bindport);
	}
	InetSocketAddress remote = new InetSocketAddress(host,port);

	// Attempt connections up to 3 times.
	while ( attempts < 3 ) {
	    try {
		socket = new Socket();
		socket.bind(local);
		socket.connect(remote);
		return socket;
	    } catch (Exception e) {
		attempts++;
	    }
	}
	return null;
    }

    public Reply write(String host, int port) throws Exception {
        // A null code gives a null prefix.
        if ( prefix == null ) {
            throw new Exception("prefix cannot be null");
        }

        Reply reply = Reply.UNKNOWN;

	// Socket is initialized to null and status to a generic error.
        Socket socket = null;

	// Set up server connection
	socket = attemptConnection(host,port);
	if( socket == null ) {
	    return Reply.CONNECT_ERROR;
	}

        // Data streams connected.
        OutputStream out = socket.getOutputStream();

        // Write code to stream
        out.write(prefix);

        // Check authentication status
        InputStream in = socket.getInputStream();
        final int status = in.read();

        reply = Reply.get(status);

        if( reply != Reply.SUCCESS ) {
            socket.close();
            return reply;
        }

        // Write new messages to the stream
	out.write(bytifyMessages());

	socket.close();
        return reply;
    }

    public void write(File file) throws IOException {
        // Appends, so successive writes build one file of frames.
        write(file, true);
    }

    // Write to file in format:   size message
    // All messages are prefixed by their size as a 4 byte 
    //        little endian integer.
    public void write(File file, boolean append) throws IOException
    {
        // Same framing as bytifyMessages: a 4-byte little-endian size, then the message.
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            for ( Message message: messages ) {
                out.write(toLittleEndian(message.getSerializedSize()));
                message.writeTo(out);
            }
        } finally {
            out.close();
        }
    }

    // Convert integer into little endian byte array
    private static byte[] toLittleEndian(int val) {
        return ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(val)
                .array();
    }

    private byte[] genCodeBytes(String code) {
        if( code == null ) {
            return null;
        }
        // The length counts the characters of code; a 3-character ASCII code becomes 03 00 00 00
        // followed by its 3 bytes, 7 bytes in all.
        return ByteBuffer.allocate(4 + code.length()).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(code.length()).put(code.getBytes()).array();
    }

    private byte[] bytifyMessages() {
        // Count total length of serialized messages.
        int size = 0;
        for(Message message: messages) {
            size += message.getSerializedSize();
        }

        // 4 byte integer length precedes each serialized message
        ByteBuffer buffer = ByteBuffer.allocate(size + 4 * messages.size());

        for(Message message: messages) {
            // Tell server size of message
            buffer.put(toLittleEndian(message.getSerializedSize()));
            buffer.put(message.toByteArray());
        }
	return buffer.array();
    }
}
