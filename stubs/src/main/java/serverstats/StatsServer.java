// Stand-in for the stats server behind serverstats.example: it listens on loopback, checks the code
// in each connection's prefix against the codes it is told, answers with a status byte and a
// message, then appends each length-prefixed record it reads to a file.
//
// java -cp stubs-1.0-server.jar serverstats.StatsServer [--port N] FILE CODE...
package serverstats;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class StatsServer implements Runnable, Closeable {
	public static final int PORT = 37996;

	private final ServerSocket socket;
	private final Set<String> codes;
	private final File records;
	private final PrintStream out;

	public StatsServer(int port, Collection<String> codes, File records, PrintStream out) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.codes = new HashSet<String>(codes);
		this.records = records;
		this.out = out;
	}

	/** Serves one connection after another until closed. */
	public void run() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				serve(s);
			} catch (IOException e) {
				if (!socket.isClosed()) {
					out.println("connection failed: " + e);
				}
			}
		}
	}

	private void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		String version = new String(readChunk(in), StandardCharsets.UTF_8);
		String code = new String(readChunk(in), StandardCharsets.UTF_8);
		boolean known = codes.contains(code);
		byte[] reply = (known ? "Welcome, " + code : "Unknown code: " + code).getBytes(StandardCharsets.UTF_8);
		OutputStream o = s.getOutputStream();
		o.write(ByteBuffer.allocate(5 + reply.length).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) (known ? 0 : 1)).putInt(reply.length).put(reply).array());
		o.flush();
		out.println((known ? "accepted " : "refused ") + code + " (" + version + ")");
		if (!known) {
			return;
		}
		try (FileOutputStream file = new FileOutputStream(records, true)) {
			for (int first; (first = in.read()) != -1;) {
				byte[] size = new byte[4];
				size[0] = (byte) first;
				in.readFully(size, 1, 3);
				byte[] record = new byte[ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt()];
				in.readFully(record);
				file.write(size);
				file.write(record);
				file.flush();
				out.println("stored a record of " + record.length + " bytes from " + code);
			}
		}
	}

	private static byte[] readChunk(DataInputStream in) throws IOException {
		byte[] size = new byte[4];
		in.readFully(size);
		int n = ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (n < 0) {
			throw new EOFException("bad length " + n);
		}
		byte[] chunk = new byte[n];
		in.readFully(chunk);
		return chunk;
	}

	public void close() throws IOException {
		socket.close();
	}

	public static void main(String[] args) throws IOException {
		int port = PORT;
		int first = 0;
		if (args.length > 1 && args[0].equals("--port")) {
			port = Integer.parseInt(args[1]);
			first = 2;
		}
		if (args.length < first + 2) {
			System.err.println("usage: StatsServer [--port N] FILE CODE...");
			System.exit(2);
		}
		StatsServer server = new StatsServer(port, Arrays.asList(args).subList(first + 1, args.length),
				new File(args[first]), System.out);
		System.out.println("Stats server on " + server.socket.getLocalSocketAddress() + ", appending records to " + args[first]);
		server.run();
	}
}
