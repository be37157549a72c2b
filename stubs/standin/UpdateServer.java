// Stand-in for the game's update server: the server is not rebuilt here. It serves the files of
// one folder (stubs/standin/update: frameworkVersion.txt), and a folder X of it as X.zip, packed
// on each request (framework.zip holds the framework's newer files).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer extends HttpStandin {
	private final File root;

	public UpdateServer(File root) {
		this.root = root;
	}

	@Override
	protected byte[] answer(String path, Map<String, String> query) throws IOException {
		File file = new File(root, path);
		if (file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		File folder = new File(root, path.replaceFirst("\\.zip$", ""));
		if (!path.endsWith(".zip") || !folder.isDirectory()) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		pack(zip, folder, "");
		zip.close();
		return bytes.toByteArray();
	}

	private static void pack(ZipOutputStream zip, File folder, String prefix) throws IOException {
		for (File child : folder.listFiles()) {
			if (child.isDirectory()) {
				pack(zip, child, prefix + child.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + child.getName()));
				zip.write(Files.readAllBytes(child.toPath()));
				zip.closeEntry();
			}
		}
	}
}
