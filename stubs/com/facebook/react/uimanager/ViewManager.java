// Stand-in for React Native's ViewManager: these libraries offer none, but ReactPackage names it.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
