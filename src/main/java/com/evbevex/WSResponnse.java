package com.evbevex;

/**
 * Class which will call to webservice function callback is there
 * its response implements interface of response here in this class.
 */

//getting response from webservice execution
public interface WSResponnse {

    /**
     * Implemented by callers to receive the status flag and result text of a web service call.
     */
    void onResponse(boolean statusOfResponse,String result);
}
