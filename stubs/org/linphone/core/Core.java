/*
 * Stand-in for a native SIP engine's Core (org.linphone.core; no registry serves the engine). It is
 * not a SIP stack and no SIP server is reachable here. Like the engine, it keeps the accounts
 * (identity, auth info, the default one) in the config file it was created with, so that they
 * outlive the process. An account that is added, started or refreshed reports Progress, then Ok,
 * to the listeners. An outgoing call rings until it is terminated, then ends and is logged. A
 * NOTIFY that the engine would receive from the network comes in through receiveNotify.
 */
package org.linphone.core;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.linphone.core.tools.Log;

public class Core {
    private final String configPath;
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<CoreListenerStub> listeners = new ArrayList<>();
    private final List<CallLog> callLogs = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private Call currentCall;
    private Object videoWindow;
    private Object previewWindow;

    Core(String configPath) {
        this.configPath = configPath;
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(configPath)) {
            config.load(in);
        } catch (IOException e) {
            return; // no config yet: no accounts
        }
        // Keys are flat properties here, while the engine's config is an INI file with sections
        // such as [proxy_0] and [auth_info_0], so the two files are not interchangeable.
        for (int i = 0; config.containsKey("proxy_" + i); i++) {
            ProxyConfig proxyConfig = new ProxyConfig();
            proxyConfig.setIdentityAddress(new Address(config.getProperty("proxy_" + i)));
            proxyConfigs.add(proxyConfig);
        }
        for (int i = 0; config.containsKey("auth_" + i + "_username"); i++) {
            authInfos.add(new AuthInfo(config.getProperty("auth_" + i + "_username"),
                    config.getProperty("auth_" + i + "_password"), config.getProperty("auth_" + i + "_domain")));
        }
        int defaultIndex = Integer.parseInt(config.getProperty("default_proxy", "-1"));
        defaultProxyConfig = defaultIndex < 0 ? null : proxyConfigs.get(defaultIndex);
    }

    private void save() {
        Properties config = new Properties();
        for (int i = 0; i < proxyConfigs.size(); i++) {
            config.setProperty("proxy_" + i, proxyConfigs.get(i).getIdentityAddress().asStringUriOnly());
        }
        for (int i = 0; i < authInfos.size(); i++) {
            AuthInfo authInfo = authInfos.get(i);
            config.setProperty("auth_" + i + "_username", authInfo.username);
            config.setProperty("auth_" + i + "_password", authInfo.password);
            config.setProperty("auth_" + i + "_domain", authInfo.domain);
        }
        config.setProperty("default_proxy", String.valueOf(proxyConfigs.indexOf(defaultProxyConfig)));
        try (OutputStream out = new FileOutputStream(configPath)) {
            config.store(out, null);
        } catch (IOException e) {
            Log.e(e);
        }
    }

    private List<CoreListenerStub> listeners() {
        return new ArrayList<>(listeners);
    }

    private void register(ProxyConfig proxyConfig) {
        // Both states reach the listeners synchronously, before addProxyConfig or start returns,
        // whereas the engine reports them later from iterate(), once a server answers.
        proxyConfig.state = RegistrationState.Progress;
        for (CoreListenerStub listener : listeners()) {
            listener.onRegistrationStateChanged(this, proxyConfig, RegistrationState.Progress, "Registration in progress");
        }
        proxyConfig.state = RegistrationState.Ok;
        for (CoreListenerStub listener : listeners()) {
            listener.onRegistrationStateChanged(this, proxyConfig, RegistrationState.Ok, "Registration successful");
        }
    }

    /** Registers every account, as the engine does when it starts. */
    public void start() {
        refreshRegisters();
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    public void addProxyConfig(ProxyConfig proxyConfig) {
        proxyConfigs.add(proxyConfig);
        save();
        register(proxyConfig);
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void setDefaultProxyConfig(ProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
        save();
    }

    public void clearProxyConfig() {
        proxyConfigs.clear();
        defaultProxyConfig = null;
        save();
    }

    public void addAuthInfo(AuthInfo authInfo) {
        authInfos.add(authInfo);
        save();
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
        save();
    }

    public void refreshRegisters() {
        for (ProxyConfig proxyConfig : getProxyConfigList()) {
            register(proxyConfig);
        }
    }

    /** The stand-in's network input: a NOTIFY of the given event, told to the listeners. */
    public void receiveNotify(String eventName, Content content) {
        Event event = new Event();
        for (CoreListenerStub listener : listeners()) {
            listener.onNotifyReceived(this, event, eventName, content);
        }
    }

    /** Calls a SIP address; null if it has no domain. The call rings until it is terminated. */
    public Call invite(String url) {
        // All three outgoing states reach the listeners before invite returns, whereas the engine
        // reports them from iterate() as the network responds.
        Address address = new Address(url);
        if (address.getDomain().isEmpty()) return null;
        currentCall = new Call(this, address);
        currentCall.setState(Call.State.OutgoingInit, "Starting outgoing call");
        currentCall.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        currentCall.setState(Call.State.OutgoingRinging, "Remote ringing");
        return currentCall;
    }

    void callStateChanged(Call call, Call.State state, String message) {
        for (CoreListenerStub listener : listeners()) {
            listener.onCallStateChanged(this, call, state, message);
        }
    }

    void ended(Call call, CallLog log) {
        callLogs.add(0, log);
        if (currentCall == call) currentCall = null;
        call.setState(Call.State.End, "Call terminated");
        call.setState(Call.State.Released, "Call released");
    }

    public Call getCurrentCall() {
        return currentCall;
    }

    /** Newest first. */
    public CallLog[] getCallLogs() {
        return callLogs.toArray(new CallLog[0]);
    }

    /**
     * Only kept here; the engine draws the remote video into this window and the camera preview
     * into the preview one.
     */
    public void setNativeVideoWindowId(Object window) {
        videoWindow = window;
    }

    public void setNativePreviewWindowId(Object window) {
        previewWindow = window;
    }
}
