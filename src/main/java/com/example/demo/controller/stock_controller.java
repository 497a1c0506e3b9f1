/*
 * Spring REST controller over stockService for health checks, symbol lookups, listing, single
 * updates and bulk refreshes of stocks. The only state shared between requests is liveRunning,
 * which guards the polling loop of /liveboy.
 */
package com.example.demo.controller;

import com.example.demo.bean.stock;
import com.example.demo.service.stockService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin(origins = "*")
public class stock_controller {

    @Autowired
    private stockService service;

    /**
     * Set by compareAndSet, so a second /liveboy call while a loop runs returns at once. It is
     * cleared only when the loop exits by an exception.
     */
    private final AtomicBoolean liveRunning = new AtomicBoolean(false);

    @GetMapping("/")
    public String App(){
        return "app is run";
    }

    @PostMapping("/symbol")
    public List<String> live_stock_price(@RequestBody String symbol) {
        stock temp = service.findbysymbol(symbol);
        List<String> items = new ArrayList<>();
        // The first entry is always the literal "0", then price, old price and volume as strings.
        items.add("0");
        items.add("" + temp.getStockPrice());
        items.add("" + temp.getStockOld());
        items.add("" + temp.getVolume());
        return items;
    }

    @GetMapping("/allstocks")
    public List<stock> getAllStock(){

        return service.getAllStock();

    }

    @PostMapping("/update")
    public String update(@RequestBody String symbol){
        return service.updateStock(symbol);
    }

    // Never returns: updates every stock every 45 seconds; only one such loop runs at a time
    @GetMapping("/liveboy")
    public void Liveboy(){
        if (!liveRunning.compareAndSet(false, true)) {
            return;
        }
        try {
            AtomicInteger stockTimeStamp = new AtomicInteger(0);
            while(true){
                try {
                    // An interrupt is only printed, so the loop keeps running.
                    Thread.sleep(45000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                service.getAllStock().parallelStream().forEach(element->{
                    // updateStock must return an integer string; otherwise NumberFormatException
                    // ends the loop, and the finally block clears liveRunning.
                    Integer response = Integer.parseInt(service.updateStock(element.getStockSymbol()));
                    System.out.println(response);
                    // With parallel updates, the value that remains is whichever update finishes
                    // last.
                    stockTimeStamp.set(response);
                });
            }
        } finally {
            liveRunning.set(false);
        }
    }


    @GetMapping("/refresh")
    public AtomicInteger Refresh(){
        AtomicInteger stockTimeStamp = new AtomicInteger(0);
       service.getAllStock().parallelStream().forEach(element->{
           Integer response = Integer.parseInt(service.updateStock(element.getStockSymbol()));
           stockTimeStamp.set(response);
       });
        System.out.println("Completed all updates succesfully at:" + LocalDateTime.now());
        // Returns 0 when there are no stocks; otherwise the result of whichever update wrote last.
        return stockTimeStamp;
    }
}
