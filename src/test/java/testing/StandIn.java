package testing;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;

import config.AppConfig;
import standin.JourneyPlanner;
import standin.StandInServer;

/** Runs the stand-in server for each test and points the app's server calls at it. */
public final class StandIn extends ExternalResource {
    public StandInServer server;
    private String serverUrl;

    @Override
    protected void before() throws IOException {
        serverUrl = AppConfig.serverUrl;
        server = StandInServer.start();
        AppConfig.serverUrl = server.url();
    }

    /** A planner of its own under another path, so the test can read the requests it gets. */
    public JourneyPlanner recordPlanner() throws IOException {
        JourneyPlanner planner = new JourneyPlanner(new File("src/main/bundle/boston-v4.0/network.json"));
        server.server.createContext("/recorded/journey", planner);
        AppConfig.serverUrl = server.url() + "/recorded";
        return planner;
    }

    @Override
    protected void after() {
        server.stop();
        AppConfig.serverUrl = serverUrl;
    }
}
