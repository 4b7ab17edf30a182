package com.elravia.battery.control;

public interface Updatable {

    void update();

}
