/*
 * Reads stocks through the repository and refreshes one stock from an HTTP quote service. The
 * refresh moves the current price into stockOld, then stores the quoted price and volume.
 */
package com.example.demo.service;

import com.example.demo.bean.stock;
import com.example.demo.repo.repository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class stockService {

    @Autowired
    private repository repo;

    @Value("${quote.url}")
    private String quoteUrl;

    /**
     * RestTemplate maps the JSON reply onto this record by field name.
     */
    record quote(double price, long volume, long timestamp) {}

    public stock findbysymbol(String symbol) {
        return repo.findBystockSymbol(symbol);
    }

    public List<stock> getAllStock() {
        return repo.findAll();
    }

    public String updateStock(String symbol) {
        // The symbol fills the first URI template variable in quote.url.
        quote q = new RestTemplate().getForObject(quoteUrl, quote.class, symbol);
        stock s = findbysymbol(symbol);
        // This must run before the price is replaced, or stockOld would get the new price as well.
        s.setStockOld(s.getStockPrice());
        s.setStockPrice(q.price());
        s.setVolume(q.volume());
        repo.save(s);
        // The reply is the quote's timestamp as digits.
        return "" + q.timestamp();
    }
}
