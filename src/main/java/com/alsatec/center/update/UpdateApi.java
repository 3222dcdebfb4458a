package com.alsatec.center.update;

public interface UpdateApi {
}
