/*
 * Lets a host decide whether a given updater may change its title.
 */
package com.elraria.elraria;

public interface ITitleUpdaterHost {

    boolean canTitleBeUpdatedBy(ITitleUpdater updater);

}
