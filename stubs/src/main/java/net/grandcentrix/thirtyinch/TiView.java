// Stands for ThirtyInch's net.grandcentrix.thirtyinch.TiView (the library is not served): the marker
// interface of a view that a TiPresenter drives.
package net.grandcentrix.thirtyinch;

public interface TiView {
}
