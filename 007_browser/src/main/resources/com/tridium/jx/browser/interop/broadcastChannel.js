(function () {
  'use strict';
  if (window.niagaraBroadcastChannel_receive) { return; }
  var channels = {};

  function NiagaraBroadcastChannel(name) {
    this.name = String(name);
    this.onmessage = null;
    this.listeners = [];
    (channels[this.name] = channels[this.name] || []).push(this);
  }
  NiagaraBroadcastChannel.prototype.postMessage = function (message) {
    window.niagaraBroadcastChannel_post(this.name, JSON.stringify(message));
  };
  NiagaraBroadcastChannel.prototype.addEventListener = function (type, listener) {
    if (type === 'message') { this.listeners.push(listener); }
  };
  NiagaraBroadcastChannel.prototype.removeEventListener = function (type, listener) {
    this.listeners = this.listeners.filter(function (l) { return l !== listener; });
  };
  NiagaraBroadcastChannel.prototype.close = function () {
    var self = this;
    channels[this.name] = (channels[this.name] || []).filter(function (c) { return c !== self; });
  };

  window.niagaraBroadcastChannel_receive = function (name, data) {
    var event = { type: 'message', data: JSON.parse(data) };
    (channels[name] || []).forEach(function (channel) {
      if (typeof channel.onmessage === 'function') { channel.onmessage(event); }
      channel.listeners.forEach(function (l) { l(event); });
    });
  };
  window.BroadcastChannel = NiagaraBroadcastChannel;
})();
