// Stand-in for the game's product server: the server is not rebuilt here. It answers
// /product/product_update_check and /product/product_list_select for the query's gameCode and
// storeType from a JSON data file (stubs/standin/products.json): {game: {store: {version, products}}}.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductServer extends HttpStandin {
	private final File data;

	public ProductServer(File data) {
		this.data = data;
	}

	@Override
	protected byte[] answer(String path, Map<String, String> query) throws IOException {
		boolean list = path.equals("/product/product_list_select");
		if (!list && !path.equals("/product/product_update_check")) {
			return null;
		}
		try {
			JSONObject games = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
			JSONObject game = games.optJSONObject(String.valueOf(query.get("gameCode")));
			JSONObject store = game == null ? null : game.optJSONObject(String.valueOf(query.get("storeType")));
			JSONObject response = new JSONObject();
			if (store == null) {
				response.put("resCode", 1).put("message", "unknown game or store");
			} else {
				response.put("resCode", 0).put("version", store.getString("version"));
				if (list) {
					response.put("products", store.getJSONArray("products"));
				}
			}
			return response.toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
