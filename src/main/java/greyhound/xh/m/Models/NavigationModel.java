/*
 * Describes a screen to open: its Class plus an ordered list of named, typed parameters built up
 * through addParameter.
 */
package greyhound.xh.m.Models;

import java.util.ArrayList;
import java.util.List;

public class NavigationModel {
    Class<?> classToOpen;
    /**
     * Starts empty so addParameter works after the no-arg constructor.
     */
    List<NavigationModelObject> navigationModelObjects = new ArrayList<>();

    public NavigationModel() {
    }

    /**
     * Keeps the caller's list itself, so later addParameter calls also append to that list.
     */
    public NavigationModel(Class<?> classToOpen, List<NavigationModelObject> navigationModelObjects) {
        this.classToOpen = classToOpen;
        this.navigationModelObjects = navigationModelObjects;
    }

    public Class<?> getClassToOpen() {
        return classToOpen;
    }

    public void setClassToOpen(Class<?> classToOpen) {
        this.classToOpen = classToOpen;
    }


    public List<NavigationModelObject> getNavigationModelObjects() {
        return navigationModelObjects;
    }

    public void addParameter(String name, Object value, int type) {
        navigationModelObjects.add(new NavigationModelObject(name, value, type));
    }

}
