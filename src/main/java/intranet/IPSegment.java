package intranet;

import java.util.ArrayList;
import java.util.List;

class IPSegment {
    private int _ip;
    private int _mask;

    public IPSegment(int ip, int subnet){
        _ip = ip;
        _mask = subnet;
    }

    public int getNumberOfHosts(){
        int bitNotMask = ~_mask;
        return bitNotMask+1;
    }

    public int getNetworkAddress(){
        return _ip & _mask;
    }

    public int getBroadcastAddress(){
        int bitNotMask = ~_mask;
        return getNetworkAddress() | bitNotMask;
    }

    /**
     * Lists every address strictly between the network and broadcast addresses, so both ends are
     * excluded.
     */
    public List<Integer> Hosts(){
        List<Integer> hosts = new ArrayList<Integer>();
        for (Integer host = getNetworkAddress()+1; host<getBroadcastAddress(); host++){
            hosts.add(host);
        }
        return hosts;
    }
}
