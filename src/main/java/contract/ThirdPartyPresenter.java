package contract;

public interface ThirdPartyPresenter {

    void loadBindings(String deviceId);

    void unbind();
}
