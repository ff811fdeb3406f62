package cz.syrerio.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.syrerio.app.service.repository.remote.ApiClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.stream.Stream;

import stubs.server.AppManagerServer;

/**
 * The app-manager stand-in (stubs/server) on a free port, serving a copy of the sample data, with
 * the app's ApiClient pointed at it.
 */
public final class StandIn {

    public final AppManagerServer server;
    public final Path dataDir;

    private StandIn(AppManagerServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Serves the sample data as it is. */
    public static StandIn start() throws IOException {
        return start(app -> { });
    }

    /** Serves the sample data with the sample app's app.json changed by the given edit. */
    public static StandIn start(Consumer<JsonObject> appEdit) throws IOException {
        // Relative to the working directory, so the tests must run from the module's root.
        Path source = Paths.get("stubs/server/data");
        // A new temporary directory for each start, so edits never touch the sample data.
        Path data = Files.createTempDirectory("app-manager-data");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk yields each directory before its contents, so every target directory
            // exists before a file is copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // Only app 1001, the sample app, gets the edit.
        Path appJson = data.resolve("apps/1001/app.json");
        JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(appJson), "UTF-8")).getAsJsonObject();
        appEdit.accept(app);
        Files.write(appJson, app.toString().getBytes("UTF-8"));
        // Port 0 lets the system pick a free port.
        AppManagerServer server = AppManagerServer.start(data, 0);
        // The base URL is global to ApiClient, so every later request in the process goes to this
        // server.
        ApiClient.setBaseUrl(server.baseUrl());
        return new StandIn(server, data);
    }

    public void stop() {
        server.stop();
    }
}
