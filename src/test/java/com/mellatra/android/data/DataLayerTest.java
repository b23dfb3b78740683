/*
 * Checks GsonHelper's per-class cache and how ZonesDataProvider reports failures. With no server
 * on the configured port, the call throws ConnectivityException. A server that answers with
 * something other than the expected data gives DataException instead.
 */
package com.mellatra.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.mellatra.android.R;
import com.mellatra.android.data.models.Offers;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void gsonHelperKeepsOneObjectPerClassAndMissesOnesNeverStored() throws Exception {
		Offers offers = new Offers();
		offers.data = offers.new OffersData();
		offers.data.offerBrands = new ArrayList<>();
		Offers.OffersData.OfferBrand brand = offers.data.new OfferBrand();
		brand.name = "Volt";
		offers.data.offerBrands.add(brand);
		GsonHelper.storeObject(app, offers);

		// The stored object is read back by its class, nested list and all.
		assertEquals("Volt", ((Offers) GsonHelper.getCachedObject(app, Offers.class)).data.offerBrands.get(0).name);
		try {
			// A class that was never stored has no cache entry, and that is reported as
			// FileNotFoundException.
			GsonHelper.getCachedObject(app, Offers.OffersData.class);
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void providersTellAnUnreachableServerFromAnUnreadableReply() throws IOException {
		// Nothing listens on the server port yet, so the call cannot connect.
		try {
			ZonesDataProvider.getZones(app, "1", "1");
			fail();
		} catch (ConnectivityException expected) {
		} catch (DataException e) {
			fail();
		}

		// Binds a local HTTP server to the port from the server_url resource, so the provider
		// reaches this server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Uri.parse(app.getString(R.string.server_url)).getPort()), 0);
		server.createContext("/", exchange -> {
			// A 200 reply with an HTML body connects fine but cannot be read as zone data.
			byte[] body = "<html>maintenance</html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			ZonesDataProvider.getZones(app, "1", "1");
			fail();
		} catch (DataException expected) {
		} catch (ConnectivityException e) {
			fail();
		} finally {
			// Stops with no delay, so the port is free for later tests.
			server.stop(0);
		}
	}
}
