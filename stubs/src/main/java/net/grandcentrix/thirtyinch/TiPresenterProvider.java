// Stands for ThirtyInch's net.grandcentrix.thirtyinch.TiPresenterProvider (not served).
package net.grandcentrix.thirtyinch;

public interface TiPresenterProvider<P extends TiPresenter> {
    P providePresenter();
}
